/*
 * Describes a HashMap for serialization by its key and value descriptors, under a fixed name.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

internal class HashMapClassDesc(keyDescriptor: SerialDescriptor, valueDescriptor: SerialDescriptor) :
	MapDescriptorBase("kotlin.collections.HashMap", keyDescriptor, valueDescriptor)
