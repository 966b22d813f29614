/*
 * Decodes a single JSON primitive. init pushes the tag "primitive", so currentElement accepts only
 * that tag and returns the wrapped value.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

internal class JsonPrimitiveDecoder(json: Json, override val value: JsonPrimitive) : JsonTreeDecoder(json, value) {
    init {
        pushTag("primitive")
    }

    override fun currentElement(tag: String): JsonElement {
        require(tag === "primitive") { "This input can only handle primitives with 'primitive' tag" }
        return value
    }

    /**
     * Always 0, since there is only one element.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor) = 0
}
