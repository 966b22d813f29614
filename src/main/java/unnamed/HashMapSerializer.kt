/*
 * Serializes maps through MapSerializerBase, with a HashMap as both the builder and the result.
 * toResult hands back the builder itself, and builderSize and getMapSize both report the entry
 * count.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor

internal class HashMapSerializer<K, V> internal constructor(
    keySerializer: KSerializer<K>,
    valueSerializer: KSerializer<V>
) : MapSerializerBase<K, V, Map<K, V>, HashMap<K, V>>(keySerializer, valueSerializer) {
    override val descriptor: SerialDescriptor = HashMapClassDesc(
        keySerializer.descriptor,
        valueSerializer.descriptor
    )

    override fun builderSize(u: HashMap<K, V>): Int {
        return u.size
    }

    /**
     * Nothing is reserved here, so the HashMap grows as entries are added.
     */
    override fun ensureCapacity(u: HashMap<K, V>, R: Int) {

    }

    override fun toBuilder(o0: Map<K, V>): HashMap<K, V> {
        // A map that already is a HashMap is returned itself, not copied; any other map is copied
        // into a new HashMap.
        return o0 as? HashMap<K, V> ?: HashMap(o0)
    }

    override fun entryIterator(o: Map<K, V>): Iterator<Map.Entry<K, V>> {
        return o.entries.iterator()
    }

    override fun emptyBuilder(): HashMap<K, V> {
        return HashMap()
    }

    override fun getMapSize(
        u: Map<K, V>
    ): Int {
        return u.size
    }

    override fun toResult(u: HashMap<K, V>): Map<K, V> {
        return u
    }
}
