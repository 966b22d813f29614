/*
 * Writes a map as one flat collection with the key at each even index and its value at the next
 * index, and reads it back through a mutable builder. Subclasses say how to measure, iterate,
 * start and finish their collection type. merge reads in one of two ways: sequentially, when the
 * decoder gives the size up front, or by index, when each element reports its own index.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeCollection

/**
 * Serializer of a map, written as key, value, key, value...; decoding fills a Builder map.
 */
abstract class MapSerializerBase<Key, Value, Collection, Builder : MutableMap<Key, Value>>(
    private val keySerializer: KSerializer<Key>,
    private val valueSerializer: KSerializer<Value>
) : KSerializer<Collection> {
    protected abstract fun getMapSize(value: Collection): Int

    protected abstract fun entryIterator(value: Collection): Iterator<Map.Entry<Key, Value>>

    protected abstract fun emptyBuilder(): Builder

    protected abstract fun toBuilder(value: Collection): Builder

    protected abstract fun builderSize(builder: Builder): Int

    protected abstract fun ensureCapacity(builder: Builder, size: Int)

    protected abstract fun toResult(builder: Builder): Collection

    override fun serialize(encoder: Encoder, value: Collection) {
        // The size passed is the entry count, while the element indices run to twice that.
        encoder.encodeCollection(descriptor, getMapSize(value)) {
            var index = 0
            // Each entry takes two indices: for entries A=1 and B=2 the writes go A at 0, 1 at 1,
            // B at 2 and 2 at 3.
            entryIterator(value).forEach { (k, v) ->
                encodeSerializableElement(descriptor, index++, keySerializer, k)
                encodeSerializableElement(descriptor, index++, valueSerializer, v)
            }
        }
    }

    override fun deserialize(decoder: Decoder): Collection = merge(decoder, null)

    /**
     * Reads the entries into [previous], or into a new map when it is null.
     */
    fun merge(decoder: Decoder, previous: Collection?): Collection {
        val builder = if (previous != null) toBuilder(previous) else emptyBuilder()
        // New indices continue after the entries already in the builder. Merging into a map that
        // holds 2 entries puts the first new key at index 2.
        val startIndex = builderSize(builder)
        decoder.decodeStructure(descriptor) {
            if (decodeSequentially()) {
                val size = decodeCollectionSize(descriptor)
                ensureCapacity(builder, size)
                // Step 2 visits key indices 0, 2 and 4 for size 3, and readEntry takes each value
                // from the index just after its key.
                for (index in 0 until size * 2 step 2) readEntry(this, startIndex + index, builder, checkIndex = false)
            } else {
                while (true) {
                    val index = decodeElementIndex(descriptor)
                    if (index == CompositeDecoder.DECODE_DONE) break
                    readEntry(this, startIndex + index, builder, checkIndex = true)
                }
            }
        }
        return toResult(builder)
    }

    /**
     * Reads one key and its value; with [checkIndex] the decoder is asked where the value is.
     */
    private fun readEntry(decoder: CompositeDecoder, keyIndex: Int, builder: Builder, checkIndex: Boolean) {
        val key = decoder.decodeSerializableElement(descriptor, keyIndex, keySerializer)
        // When reading by index, the decoder is asked for the value's own index instead of
        // assuming key index + 1.
        val valueIndex = if (checkIndex) decoder.decodeElementIndex(descriptor) else keyIndex + 1
        // A key that is already present keeps the later value, because assigning to the builder
        // overwrites it.
        builder[key] = decoder.decodeSerializableElement(descriptor, valueIndex, valueSerializer)
    }
}
