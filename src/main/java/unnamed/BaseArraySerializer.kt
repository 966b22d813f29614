/*
 * Base for serializers of primitive arrays. serialize encodes the size and then hands the elements
 * to writeContent. deserialize starts a Builder from empty(), fills it through readElement and
 * returns the Builder's toArray(). Subclasses supply the builder, the size, the empty array and
 * the code that reads and writes each element.
 */
package unnamed

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeCollection

/**
 * Serializer of a primitive array, written element by element without boxing; the descriptor is
 * named after the element, e.g. kotlin.LongArray.
 */
abstract class BaseArraySerializer<Element, Array, Builder : ArrayBuilder<Array>>(
    primitiveSerializer: KSerializer<Element>
) : KSerializer<Array> {
    override val descriptor: SerialDescriptor = object : ListLikeDescriptor(primitiveSerializer.descriptor) {
        // The element's name with Array appended, so kotlin.Long gives kotlin.LongArray.
        override val serialName: String = "${primitiveSerializer.descriptor.serialName}Array"
    }

    protected abstract fun toBuilder(array: Array): Builder

    protected abstract fun Array.collectionSize(): Int

    protected abstract fun empty(): Array

    protected abstract fun readElement(decoder: CompositeDecoder, index: Int, builder: Builder, checkIndex: Boolean)

    protected abstract fun writeContent(encoder: CompositeEncoder, content: Array, size: Int)

    override fun serialize(encoder: Encoder, value: Array) {
        val size = value.collectionSize()
        encoder.encodeCollection(descriptor, size) {
            writeContent(this, value, size)
        }
    }

    override fun deserialize(decoder: Decoder): Array {
        val builder = toBuilder(empty())
        decoder.decodeStructure(descriptor) {
            // In sequential mode the format gives the size first and the elements in order, so
            // capacity is reserved once and indexes are not checked. Otherwise the decoder reports
            // each element's index until DECODE_DONE, and readElement checks it.
            if (decodeSequentially()) {
                val size = decodeCollectionSize(descriptor)
                builder.ensureCapacity(size)
                for (index in 0 until size) readElement(this, index, builder, false)
            } else {
                while (true) {
                    val index = decodeElementIndex(descriptor)
                    if (index == CompositeDecoder.DECODE_DONE) break
                    readElement(this, index, builder, true)
                }
            }
        }
        // Holds only the appended elements, with no spare capacity.
        return builder.toArray()
    }
}
