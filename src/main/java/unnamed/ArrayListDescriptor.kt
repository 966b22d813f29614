package unnamed

import kotlinx.serialization.SerialDescriptor

class ArrayListDescriptor(descriptor: SerialDescriptor): SerializerBase(descriptor, null) {
    override val serialName: String
        get() = "kotlin.collections.ArrayList"
}
