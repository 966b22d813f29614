/*
 * Gives MapLikeSerialDescriptor two more names inside this module.
 */
package unnamed

internal typealias MapLikeDescriptor = MapLikeSerialDescriptor

internal typealias MapDescriptorBase = MapLikeSerialDescriptor
