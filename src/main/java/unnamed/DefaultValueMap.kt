/*
 * A map that can supply a default value for any key.
 */
package unnamed

private interface DefaultValueMap<K, V> : Map<K, V> {
    public fun defaultValue(key: K): V
}
