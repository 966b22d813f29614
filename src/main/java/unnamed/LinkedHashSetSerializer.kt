/*
 * Reuses the list-like descriptor for LinkedHashSet, changing only the reported serial name.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

class LinkedHashSetSerializer(
    descriptor: SerialDescriptor
) : ListLikeDescriptor(descriptor) {

    override val serialName: String
        get() = "kotlin.collections.LinkedHashSet"
}
