/*
 * Checks helper serializers and utilities on the plain JVM against literal expected values. Array
 * and HashMap serializers are round-tripped through kotlinx Json. JsonElement trees are decoded
 * into typed values. Small parsing, iteration, comparison and body helpers are also checked.
 */
package unnamed

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.Serializable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertArrayEquals
import org.junit.Test

class LibraryCopiesTest {
    /**
     * The defaults let a decoded tree omit fields: the tree in tree() has no "b", so b comes back
     * as "x".
     */
    @Serializable
    data class P(val a: Int, val b: String = "x", val m: Map<String, Long> = emptyMap(), val l: List<Int> = emptyList())

    @Test
    fun arrays() {
        val s = Json.encodeToString(LongArraySerializer, longArrayOf(1, 2, 3))
        assertEquals("[1,2,3]", s)
        assertArrayEquals(longArrayOf(1, 2, 3), Json.decodeFromString(LongArraySerializer, s))
        assertArrayEquals(ByteArray(12) { it.toByte() }, Json.decodeFromString(ByteArraySerializer, Json.encodeToString(ByteArraySerializer, ByteArray(12) { it.toByte() })))
        assertEquals("[true,false]", Json.encodeToString(BooleanArraySerializer, booleanArrayOf(true, false)))
        assertEquals(2.5, Json.decodeFromString(DoubleArraySerializer, "[2.5]")[0], 0.0)
        assertEquals("kotlin.LongArray", LongArraySerializer.descriptor.serialName)
    }

    @Test
    fun maps() {
        val ser = HashMapSerializer(String.serializer(), Int.serializer())
        val s = Json.encodeToString(ser, hashMapOf("a" to 1))
        assertEquals("{\"a\":1}", s)
        // The map is compared with mapOf, which works because Map equality ignores the
        // implementation and the key order.
        assertEquals(mapOf("a" to 1, "b" to 2), Json.decodeFromString(ser, "{\"a\":1,\"b\":2}"))
    }

    @Test
    fun tree() {
        val el = buildJsonObject { put("a", 5); put("m", buildJsonObject { put("k", 7L) }); put("l", JsonArray(listOf(JsonPrimitive(1), JsonPrimitive(2)))) }
        assertEquals(P(5, "x", mapOf("k" to 7L), listOf(1, 2)), Json.decodeJsonElementAs(el, P.serializer()))
        assertEquals(42L, Json.decodeJsonElementAs(JsonPrimitive(42), Long.serializer()))
        assertEquals(listOf(1, 2), Json.decodeJsonElementAs(JsonArray(listOf(JsonPrimitive(1), JsonPrimitive(2))), kotlinx.serialization.builtins.ListSerializer(Int.serializer())))
    }

    @Test
    fun misc() {
        // toIntOrNull(10) is an extension in NumberParser's companion, so with brings it into
        // scope.
        assertEquals(-123, with(NumberParser.Companion) { "-123".toIntOrNull(10) })
        assertEquals(null, DoubleParser.parseDoubleSafe("1.2.3"))
        assertEquals(1.5, DoubleParser.parseDoubleSafe(" 1.5 ")!!, 0.0)
        assertEquals(listOf(1, 2), arrayIterator(arrayOf(1, 2)).asSequence().toList())
        assertEquals(-1, compareNullable(null, 3))
        val body = PayloadBody.createFromString("héllo", null)
        // "héllo" has five characters but six bytes, since é takes two bytes in UTF-8, which is
        // the encoding used with a null second argument.
        assertEquals(6L, body.contentLength())
        assertEquals("hi", ResponseBody.create("hi".toByteArray()).string())
    }
}
