/*
 * Describes a HashSet whose elements follow the given descriptor, under the Kotlin HashSet serial
 * name.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

internal class HashSetSerializer internal constructor(
    descriptor: SerialDescriptor
) : CollectionDescriptor(descriptor) {
    override val serialName: String
        get() = "kotlin.collections.HashSet"
}
