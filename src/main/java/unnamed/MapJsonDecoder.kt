/*
 * Decodes a JSON object as a map by walking its entries as alternating element indices. An even
 * index stands for a key, returned as a string primitive. The next odd index stands for that key's
 * value. Indices run from zero to twice the key count minus one, then decoding ends with -1.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonObject

internal class MapJsonDecoder(json: Json, private val jsonObject: JsonObject) :
	AbstractJsonTreeDecoder(json, jsonObject) {
	private val keys = jsonObject.keys.toList()

	// Every entry takes two positions: its key, then its value
	private val elementCount: Int = keys.size * 2
	/**
	 * Starts before the first element, so the first decodeElementIndex call returns 0.
	 */
	private var currentIndex = -1

	override fun elementName(
		descriptor: SerialDescriptor,
		index: Int
	): String {
		var index = index
		// A key and its value share one name: with keys a and b, index 3 maps to 3/2 = 1, so b.
		index /= 2
		return keys[index]
	}

	override fun decodeElementIndex(descriptor: SerialDescriptor): Int {
		return if (currentIndex < elementCount - 1) {
			++currentIndex
			currentIndex
		} else {
			-1
		}
	}

	override fun currentElement(name: String): JsonElement {
		// Tells key from value by the last index handed out, not by the name.
		return if (currentIndex % 2 == 0) {
			JsonPrimitive(name)
		} else {
			jsonObject.getValue(name)
		}
	}

	override fun endStructure(descriptor: SerialDescriptor) {
	}
}
