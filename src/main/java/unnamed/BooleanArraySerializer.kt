/*
 * Serializes BooleanArray element by element with Boolean entries of the descriptor: readElement
 * appends each decoded value to a BooleanArrayBuilder in arrival order, and writeContent encodes
 * the first size entries by index.
 */
package unnamed

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

object BooleanArraySerializer: BaseArraySerializer<Boolean, BooleanArray, BooleanArrayBuilder>(Boolean.serializer()), KSerializer<BooleanArray> {
    override fun toBuilder(collection: BooleanArray) = BooleanArrayBuilder(collection)
    override fun BooleanArray.collectionSize() = size

    override fun readElement(decoder: CompositeDecoder, index: Int, builder: BooleanArrayBuilder, checkIndex: Boolean) {
        builder.append(decoder.decodeBooleanElement(descriptor, index))
    }

    /**
     * Writes indices 0 until size, so size must not exceed collection.size or the array read
     * throws.
     */
    override fun writeContent(encoder: CompositeEncoder, collection: BooleanArray, size: Int) {
        repeat(size) { index ->
            encoder.encodeBooleanElement(descriptor, index, collection[index])
        }
    }

    override fun empty() = BooleanArray(0)
}
