/*
 * Walks a JsonArray for the tree decoder. decodeElementIndex hands out positions in order,
 * elementName turns each one into a string tag, and currentElement parses that tag back to fetch
 * the element.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement

internal class JsonArrayDecoder(json: Json, private val jsonArray: JsonArray) :
    AbstractJsonTreeDecoder(json, jsonArray) {
    private val size = json().size

    private var index = -1

    /**
     * All elements are unique indices in the json array, starting from 0 to max.
     */
    override fun elementName(
        descriptor: SerialDescriptor,
        index: Int
    ): String = index.toString()

    override fun currentElement(tag: String): JsonElement {
        return json().get(tag.toInt())
    }

    fun json(): JsonArray = jsonArray

    /**
     * Each call advances index once and returns it. For three elements it returns 0, 1 and 2, then
     * -1; an empty array gives -1 at once.
     */
    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        while (index < size - 1) {
            index++
            return index
        }
        // -1: no more elements
        return -1
    }
}
