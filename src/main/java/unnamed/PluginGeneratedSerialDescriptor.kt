/*
 * A class descriptor filled in after it is built. addElement records each element's name and
 * optionality into the next of the elementsCount slots, and the lookups read those slots back.
 * Element descriptors are not stored; each call takes them from the serializer's child
 * serializers.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeDecoder

/**
 * Descriptor of a class whose elements are added by name, in declaration order; element
 * descriptors come from the serializer's child serializers.
 */
open class PluginGeneratedSerialDescriptor(
    override val serialName: String,
    private val generatedSerializer: GeneratedSerializer<*>?,
    final override val elementsCount: Int
) : SerialDescriptor {
    private val names = arrayOfNulls<String>(elementsCount)
    private val optionality = BooleanArray(elementsCount)
    private var added = 0

    override val kind: SerialKind get() = StructureKind.CLASS

    val elementNames: Set<String> get() = names.filterNotNull().toSet()

    fun addElement(name: String, isOptional: Boolean = false) {
        names[added] = name
        optionality[added] = isOptional
        // Slots fill in call order, and a call past elementsCount throws
        // ArrayIndexOutOfBoundsException.
        added++
    }

    /**
     * A slot not yet named answers with its index as text, so index 2 gives "2".
     */
    override fun getElementName(index: Int): String = names[index] ?: index.toString()

    /**
     * An unknown name gives UNKNOWN_NAME, and a name added twice finds its first slot.
     */
    override fun getElementIndex(name: String): Int =
        names.indexOf(name).takeIf { it >= 0 } ?: CompositeDecoder.UNKNOWN_NAME

    override fun isElementOptional(index: Int): Boolean = optionality[index]

    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()

    /**
     * With no serializer the array is empty, so any index throws.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor =
        (generatedSerializer?.childSerializers() ?: emptyArray())[index].descriptor
}
