package unnamed

import kotlinx.serialization.CompositeDecoder
import kotlinx.serialization.CompositeEncoder
import kotlinx.serialization.KSerializer

object ByteArraySerializer : BaseArraySerializer<Byte, ByteArray, ByteArrayBuilder>(
    Byte.serializer()
), KSerializer<ByteArray> {

    override fun wrap(array: ByteArray): ByteArrayBuilder =
        ByteArrayBuilder(array)

    override fun sizeOf(array: ByteArray): Int = array.size
    override fun readElement(
        decoder: CompositeDecoder, index: Int, builder:
        ByteArrayBuilder, checkIndex: Boolean
    ) {
        // checkIndex is not used; bytes are appended in the order they are decoded.
        builder.append(decoder.decodeByteElement(descriptor, index))
    }

    override fun empty(): ByteArray = ByteArray(0)

    /**
     * Only the first size bytes are written; a size above content.size throws
     * IndexOutOfBoundsException.
     */
    override fun writeContent(encoder: CompositeEncoder, content: ByteArray, size: Int) {
        for (i in 0 until size) {
            encoder.encodeByteElement(descriptor, i, content[i])
        }
    }
}
