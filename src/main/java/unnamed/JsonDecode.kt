/*
 * Picks a tree decoder by the element's kind (object, array or primitive) and decodes it with the
 * given deserializer.
 */
package unnamed

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

fun <T> Json.decodeJsonElementAs(element: JsonElement, deserializer: DeserializationStrategy<T>): T {
    val input: JsonTreeDecoder =
        when (element) {
            is JsonObject -> {
                JsonObjectParser(this, element)
            }

            is JsonArray -> {
                JsonArrayParser(this, element)
            }

            is JsonPrimitive,
            JsonNull -> {
                JsonPrimitiveDecoder(this, element as JsonPrimitive)
            }
        }
    return input.decodeSerializableValue(deserializer)
}
