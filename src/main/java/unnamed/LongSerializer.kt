/*
 * Serializes Long values as a primitive LONG through kotlinx.serialization, handing each value
 * straight to the encoder or decoder with no conversion.
 */
package unnamed

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor

object LongSerializer : KSerializer<Long> {
    /**
     * Primitive descriptor named kotlin.Long with LONG kind, so the value is written as a plain
     * long.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Long", PrimitiveKind.LONG)


    override fun serialize(encoder: Encoder, obj: Long) {
        encoder.encodeLong(obj)
    }

    override fun deserialize(decoder: Decoder): Long = decoder.decodeLong()
}
