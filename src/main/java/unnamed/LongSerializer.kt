package unnamed

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PrimitiveKind
import kotlinx.serialization.SerialDescriptor

object LongSerializer : KSerializer<Long> {
    override val descriptor: SerialDescriptor = PrimitiveKindDescriptor("kotlin.Long", PrimitiveKind.LONG)


    override fun serialize(encoder: Encoder, obj: Long) {
        encoder.encodeLong(obj)
    }

    override fun deserialize(decoder: Decoder): Long = decoder.decodeLong()
}
