/*
 * Converts an Android SparseIntArray to and from a kotlinx.serialization map whose keys are the
 * int keys written as decimal strings and whose values are the ints, so {3→7, 10→1} becomes {"3":
 * 7, "10": 1}. Encoding writes each pair as two consecutive element indexes, key then value, and
 * decoding reads them back in the same pairs until the decoder reports the end.
 */
package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor

object SparseIntArraySerializer : KSerializer<SparseIntArray> {
    private val stringSerializer = String.serializer()
    private val intSerializer = Int.serializer()

    override val descriptor: SerialDescriptor =
            buildSerialDescriptor(SparseIntArray::class.java.simpleName, StructureKind.MAP) {
        element("key", PrimitiveSerialDescriptor(SparseIntArray::class.java.simpleName + ":key", PrimitiveKind.STRING))
        element("value",
                PrimitiveSerialDescriptor(SparseIntArray::class.java.simpleName + ":value", PrimitiveKind.INT))
    }

    override fun serialize(encoder: Encoder, value: SparseIntArray) {
        var index = 0
        val dap = encoder.beginCollection(descriptor, value.size())
        // Keys and values are written as alternating elements
        for (i in 0 until value.size()) {
            // Element indexes run 0, 1, 2, 3… across all pairs, so pair i uses 2i for its key and
            // 2i+1 for its value.
            dap.encodeSerializableElement(descriptor, index++, stringSerializer, value.keyAt(i).toString())
            dap.encodeSerializableElement(descriptor, index++, intSerializer, value.valueAt(i))
        }
        dap.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): SparseIntArray {
        val array = SparseIntArray()
        val dap = decoder.beginStructure(descriptor)
        while (true) {
            // -1 is the decoder's end-of-structure marker, CompositeDecoder.DECODE_DONE.
            val read = dap.decodeElementIndex(descriptor)
            if (read == -1) break

            // The string key is parsed back to an int; a key that is not a decimal integer throws
            // NumberFormatException.
            val key = dap.decodeSerializableElement(descriptor, read, stringSerializer).toInt()
            // The value's index is fetched separately because each map entry takes two element
            // indexes.
            val value = dap.decodeSerializableElement(descriptor, dap.decodeElementIndex(descriptor), intSerializer)
            array.put(key, value)
        }

        dap.endStructure(descriptor)

        return array
    }
}
