package unnamed

import kotlinx.serialization.SerialDescriptor

/**
 * Map descriptor whose serial name is fixed to kotlin.collections.HashMap.
 */
class HashMapSerializer2(keyDescriptor: SerialDescriptor, valueDescriptor: SerialDescriptor) :
	MapDescriptorBase("kotlin.collections.HashMap", keyDescriptor, valueDescriptor)
