package dralalio.launcher.backend.model.common

import android.util.SparseIntArray
import kotlinx.serialization.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul
import kotlinx.serialization.Decoder
import kotlinx.serialization.Encoder
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialDescriptor
import kotlinx.serialization.YG9csG9ynjnL2bUyWfYe0xSPllh9y
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.kOF2TvIFKtk2LHW

object SparseIntArraySerializer : KSerializer<SparseIntArray> {
    private val stringSerializer = String.serializer()
    private val intSerializer = Int.serializer()

    override val descriptor: SerialDescriptor =
            CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(SparseIntArray::class.java.simpleName, kOF2TvIFKtk2LHW.XHrYwpaMuvMlRZ0ZlArNIkdg2fh8) {
        CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(
                CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(SparseIntArray::class.java.simpleName + ":key", YG9csG9ynjnL2bUyWfYe0xSPllh9y.YG9csG9ynjnL2bUyWfYe0xSPllh9y_2),
                CgmUTnvoZcduHbZhJ7LHRScKDG5Ul(SparseIntArray::class.java.simpleName + ":value", YG9csG9ynjnL2bUyWfYe0xSPllh9y.bErRNgSJ51xd))
    }

    override fun patch(decoder: Decoder, old: SparseIntArray): SparseIntArray = super.patch(decoder, old)

    override fun serialize(encoder: Encoder, value: SparseIntArray) {
        var index = 0
        val dap = encoder.beginCollection(descriptor, value.size(), stringSerializer, intSerializer)
        // Keys and values are written as alternating elements
        for (i in 0 until value.size()) {
            dap.encodeSerializableElement(descriptor, index++, stringSerializer, value.keyAt(i).toString())
            dap.encodeSerializableElement(descriptor, index++, intSerializer, value.valueAt(i))
        }
        dap.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): SparseIntArray {
        val array = SparseIntArray()
        val dap = decoder.beginStructure(descriptor, stringSerializer, intSerializer)
        while (true) {
            val read = dap.decodeElementIndex(descriptor)
            if (read == -1) break

            val key = dap.decodeSerializableElement(descriptor, read, stringSerializer).toInt()
            val value = dap.decodeSerializableElement(descriptor, dap.decodeElementIndex(descriptor), intSerializer)
            array.put(key, value)
        }

        dap.endStructure(descriptor)

        return array
    }
}
