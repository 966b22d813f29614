/*
 * Kotlinx serialization adapter that maps a Kotlin Char to the format's primitive char, handing
 * both directions straight to the encoder and decoder.
 */
package unnamed

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor

object CharSerializer: KSerializer<Char> {
    /**
     * The CHAR primitive kind lets formats write the value as a single character.
     */
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Char", PrimitiveKind.CHAR)

    override fun deserialize(decoder: Decoder) = decoder.decodeChar()

    override fun serialize(encoder: Encoder, value: Char) = encoder.encodeChar(value)
}
