/*
 * Describes LinkedHashMap serialization through the shared map-like descriptor with the given key
 * and value descriptors.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor

internal class LinkedHashMapDescriptor(keyDescriptor: SerialDescriptor, valueDescriptor: SerialDescriptor) :
    MapLikeDescriptor("kotlin.collections.LinkedHashMap", keyDescriptor, valueDescriptor)
