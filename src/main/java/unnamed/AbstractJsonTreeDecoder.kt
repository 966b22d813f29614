/*
 * Reads a kotlinx.serialization value out of a JSON tree by tag. The inherited tagged decoder
 * pushes the name of each element it decodes, subclasses map a tag to its JsonElement, and
 * primitives are read from that element's JSON primitive. A structure starts from the element of
 * the current tag, or from the root value when no tag has been pushed yet. It is then handed to a
 * decoder chosen by the structure's kind.
 */
package unnamed

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.internal.NamedValueDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.boolean
import kotlinx.serialization.json.double
import kotlinx.serialization.json.float
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.long
import kotlinx.serialization.modules.SerializersModule

/**
 * Decodes a value from an already parsed [JsonElement] tree. Each tag names one element of the
 * current structure; [currentElement] looks it up, nested structures get a decoder of their own.
 */
internal abstract class AbstractJsonTreeDecoder(val json: Json, open val value: JsonElement) : NamedValueDecoder() {
    override val serializersModule: SerializersModule
        get() = json.serializersModule

    abstract fun currentElement(tag: String): JsonElement

    private fun currentObject(): JsonElement = currentTagOrNull?.let { currentElement(it) } ?: value

    override fun beginStructure(descriptor: SerialDescriptor): CompositeDecoder {
        val element = currentObject()
        return when (descriptor.kind) {
            // The cast throws when the JSON shape does not match the descriptor, for example an
            // object where a list is expected.
            StructureKind.LIST -> JsonArrayDecoder(json, element as JsonArray)
            StructureKind.MAP -> MapJsonDecoder(json, element as JsonObject)
            else -> JsonObjectParser(json, element as JsonObject)
        }
    }

    /**
     * An identity check against the JsonNull singleton decides whether a nullable value is
     * present.
     */
    override fun decodeTaggedNotNullMark(tag: String): Boolean = currentElement(tag) !== JsonNull

    override fun decodeTaggedBoolean(tag: String): Boolean = currentElement(tag).jsonPrimitive.boolean

    /**
     * The value is read as an Int and then truncated, so out-of-range numbers wrap: 300 becomes
     * 44.
     */
    override fun decodeTaggedByte(tag: String): Byte = currentElement(tag).jsonPrimitive.int.toByte()

    override fun decodeTaggedShort(tag: String): Short = currentElement(tag).jsonPrimitive.int.toShort()

    override fun decodeTaggedInt(tag: String): Int = currentElement(tag).jsonPrimitive.int

    override fun decodeTaggedLong(tag: String): Long = currentElement(tag).jsonPrimitive.long

    override fun decodeTaggedFloat(tag: String): Float = currentElement(tag).jsonPrimitive.float

    override fun decodeTaggedDouble(tag: String): Double = currentElement(tag).jsonPrimitive.double

    /**
     * single() throws unless the string has exactly one character.
     */
    override fun decodeTaggedChar(tag: String): Char = currentElement(tag).jsonPrimitive.content.single()

    override fun decodeTaggedString(tag: String): String = currentElement(tag).jsonPrimitive.content

    /**
     * Matches the string against the enum's element names; a name that is not found yields the
     * descriptor's unknown-name index.
     */
    override fun decodeTaggedEnum(tag: String, enumDescriptor: SerialDescriptor): Int =
        enumDescriptor.getElementIndex(currentElement(tag).jsonPrimitive.content)
}

internal typealias JsonTreeDecoder = AbstractJsonTreeDecoder
