/*
 * Exposes a map's entries as a lazy Sequence through a Java-static helper.
 */
package unnamed

internal open class MapEntries {
    companion object {
        @JvmStatic
        fun <K, V> asSequence(map: Map<out K, V>): Sequence<Map.Entry<K, V>> =
            map.entries.asSequence()
    }
}
