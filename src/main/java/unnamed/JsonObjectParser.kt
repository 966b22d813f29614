/*
 * Decodes a JsonObject field by field, yielding only descriptor elements whose names the object
 * holds, so absent fields are skipped.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Reads a JSON object as a class: only the descriptor's elements that the object holds are decoded.
 */
internal class JsonObjectParser(json: Json, override val value: JsonObject) : AbstractJsonTreeDecoder(json, value) {
    private var position = 0

    override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
        while (position < descriptor.elementsCount) {
            // position moves past every index it checks, so each index is returned at most once.
            // For elements a, b and c with only a and c present, the calls give 0, then 2, then
            // DECODE_DONE.
            val index = position++
            if (descriptor.getElementName(index) in value) return index
        }
        return CompositeDecoder.DECODE_DONE
    }

    override fun currentElement(tag: String): JsonElement = value.getValue(tag)
}

internal typealias JsonArrayParser = JsonArrayDecoder
