/*
 * Describes a map to kotlinx.serialization as a structure with two elements: element 0 is the key
 * descriptor, element 1 the value descriptor, and each element's name is its decimal index.
 * Equality and hashing use the serial name and both child descriptors.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind

internal sealed class MapLikeSerialDescriptor(
    override val serialName: String,
    private val keyDescriptor: SerialDescriptor,
    private val valueDescriptor: SerialDescriptor
) : SerialDescriptor {

    override val elementsCount: Int = 2
    override val kind: SerialKind get() = StructureKind.MAP

    /**
     * Any two MapLikeSerialDescriptor subclasses with the same name and child descriptors compare
     * equal, whatever their concrete class.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MapLikeSerialDescriptor) return false

        if (serialName != other.serialName) return false
        if (keyDescriptor != other.keyDescriptor) return false
        if (valueDescriptor != other.valueDescriptor) return false

        return true
    }

    override fun hashCode(): Int {
        var result = serialName.hashCode()
        result = 31 * result + keyDescriptor.hashCode()
        result = 31 * result + valueDescriptor.hashCode()
        return result
    }

    override fun getElementName(index: Int): String = index.toString()

    /**
     * The name is parsed as an integer, so "1" gives 1; a non-numeric name throws.
     */
    override fun getElementIndex(name: String): Int =
        name.toIntOrNull() ?: throw IllegalArgumentException("$name is not a valid map index")

    override fun isElementOptional(index: Int): Boolean = false

    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()

    /**
     * Indices other than 0 and 1 throw.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor = when (index) {
        0 -> keyDescriptor
        1 -> valueDescriptor
        else -> throw IndexOutOfBoundsException("Map descriptor has only one child element, index: $index")
    }
}
