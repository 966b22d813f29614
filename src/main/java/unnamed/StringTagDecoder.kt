/*
 * Gives SerializerBase a fixed string, returned unchanged from every getContent call.
 */
package unnamed

import kotlinx.serialization.SerialDescriptor

class StringTagDecoder(private val content: String, descriptor: SerialDescriptor) : SerializerBase(descriptor) {
    override fun getContent(): String {
        return content
    }
}
