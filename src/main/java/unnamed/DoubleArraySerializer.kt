/*
 * Serializes DoubleArray values through BaseArraySerializer using the Double element serializer.
 * Encoding writes each element by position, and decoding appends elements to a DoubleArrayBuilder.
 */
package unnamed

import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

object DoubleArraySerializer : BaseArraySerializer<Double, DoubleArray, DoubleArrayBuilder>(Double.serializer()), KSerializer<DoubleArray> {
    override fun toBuilder(array: DoubleArray): DoubleArrayBuilder = DoubleArrayBuilder(array)
    override fun empty(): DoubleArray = DoubleArray(0)
    override fun DoubleArray.collectionSize(): Int = this.size
    /**
     * Writes only the first size values, each at its own index.
     */
    override fun writeContent(encoder: CompositeEncoder, values: DoubleArray, size: Int) {
        for (i in 0 until size) {
            encoder.encodeDoubleElement(descriptor, i, values[i])
        }
    }

    /**
     * Appends without using index for placement, so elements end up in decode order.
     */
    override fun readElement(decoder: CompositeDecoder, index: Int, builder: DoubleArrayBuilder, checkIndex: Boolean) {
        builder.append(decoder.decodeDoubleElement(descriptor, index))
    }

}
