/*
 * Reuses ListLikeDescriptor for the given descriptor, changing only the serial name to a fixed
 * ArrayList name.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

class ArrayListDescriptor(descriptor: SerialDescriptor): ListLikeDescriptor(descriptor) {
    override val serialName: String
        get() = "kotlin.collections.ArrayList"
}
