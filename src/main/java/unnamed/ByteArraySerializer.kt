/*
 * Serializes a ByteArray as a sequence of byte elements, one per index, with Byte.serializer() as
 * the element serializer given to BaseArraySerializer. When decoding, each byte that is read is
 * appended to a ByteArrayBuilder.
 */
package unnamed

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

object ByteArraySerializer : BaseArraySerializer<Byte, ByteArray, ByteArrayBuilder>(
    Byte.serializer()
), KSerializer<ByteArray> {

    override fun toBuilder(array: ByteArray): ByteArrayBuilder =
        ByteArrayBuilder(array)

    override fun ByteArray.collectionSize(): Int = size
    override fun readElement(
        decoder: CompositeDecoder, index: Int, builder:
        ByteArrayBuilder, checkIndex: Boolean
    ) {
        builder.append(decoder.decodeByteElement(descriptor, index))
    }

    override fun empty(): ByteArray = ByteArray(0)

    /**
     * Writes only indices 0 until size, so size must not exceed content.size.
     */
    override fun writeContent(encoder: CompositeEncoder, content: ByteArray, size: Int) {
        for (i in 0 until size) {
            encoder.encodeByteElement(descriptor, i, content[i])
        }
    }
}
