/*
 * Describes a list-shaped structure to kotlinx.serialization: one element slot whose descriptor
 * answers for every index, with each index written as text serving as its element name.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind

/**
 * Descriptor of a list-like collection: one element kind, repeated. Subclasses give the serial name.
 */
abstract class ListLikeDescriptor(val elementDescriptor: SerialDescriptor) : SerialDescriptor {
    override val kind: SerialKind get() = StructureKind.LIST
    override val elementsCount: Int = 1

    override fun getElementName(index: Int): String = index.toString()

    /**
     * A name that is not an integer, such as "a", throws IllegalArgumentException, while "3" gives
     * 3.
     */
    override fun getElementIndex(name: String): Int =
        name.toIntOrNull() ?: throw IllegalArgumentException("$name is not a valid list index")

    override fun isElementOptional(index: Int): Boolean = false

    override fun getElementAnnotations(index: Int): List<Annotation> = emptyList()

    /**
     * The index is ignored: every position returns the same element descriptor.
     */
    override fun getElementDescriptor(index: Int): SerialDescriptor = elementDescriptor
}

typealias CollectionDescriptor = ListLikeDescriptor
