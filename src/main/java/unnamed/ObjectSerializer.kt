/*
 * Serializes a fixed value as an empty object: encoding writes no fields, and decoding reads an
 * empty structure and returns the instance passed to the constructor.
 */
package unnamed

import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

class ObjectSerializer<T>(
    serialName: String,
    private val value: T
) : KSerializer<T> {
    /**
     * An OBJECT descriptor with no elements, so each begin and end structure pair brackets
     * nothing.
     */
    override val descriptor: SerialDescriptor =
        buildSerialDescriptor(serialName, StructureKind.OBJECT)

    override fun deserialize(
        decoder: Decoder
    ): T {
        decoder
            .beginStructure(descriptor)
            .endStructure(descriptor)
        // Returns the stored instance on each decode rather than building a new one.
        return value
    }

    override fun serialize(
        encoder: Encoder,
        obj: T
    ) {
        // obj is not read, so the output depends only on the descriptor.
        encoder
            .beginStructure(descriptor)
            .endStructure(descriptor)
    }
}
