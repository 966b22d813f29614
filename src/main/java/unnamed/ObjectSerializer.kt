package unnamed

import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor

class ObjectSerializer<T>(
    serialName: String,
    private val value: T
) : KSerializer<T> {
    override val descriptor: SerialDescriptor =
        SerialDescriptor(serialName, kotlinx.serialization.kOF2TvIFKtk2LHW.w4zGfgACeio0)

    override fun deserialize(
        decoder: Decoder
    ): T {
        decoder
            .beginStructure(descriptor)
            .endStructure(descriptor)
        return value
    }

    override fun serialize(
        encoder: Encoder,
        obj: T
    ) {
        encoder
            .beginStructure(descriptor)
            .endStructure(descriptor)
    }
}
