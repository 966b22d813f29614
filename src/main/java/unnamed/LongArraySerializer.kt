/*
 * Encodes a LongArray as a sequence of Long elements for kotlinx.serialization, and reads each
 * decoded element into a LongArrayBuilder.
 */
package unnamed

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

object LongArraySerializer : BaseArraySerializer<Long, LongArray, LongArrayBuilder>(Long.serializer()),
    KSerializer<LongArray> {
    override fun toBuilder(content: LongArray): LongArrayBuilder = LongArrayBuilder(content)

    override fun LongArray.collectionSize(): Int = size

    /**
     * Appends each decoded value in arrival order; checkIndex is not used.
     */
    override fun readElement(decoder: CompositeDecoder, index: Int, builder: LongArrayBuilder, checkIndex: Boolean) =
        builder.append(decoder.decodeLongElement(descriptor, index))

    /**
     * Writes only the first size elements, indexed from zero.
     */
    override fun writeContent(encoder: CompositeEncoder, content: LongArray, size: Int) {
        for (i in 0 until size) {
            encoder.encodeLongElement(descriptor, i, content[i])
        }
    }

    override fun empty(): LongArray =
        LongArray(0)
}
