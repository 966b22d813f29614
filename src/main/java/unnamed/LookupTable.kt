/*
 * Precomputes 32 samples of x^1.5 times 2.5 over [0, 1); lookup returns the sample at floor(x*32).
 */
package unnamed

import kotlin.math.pow

class LookupTable {
    private val table = DoubleArray(32) { curve(it / 32.0) }

    private fun curve(x: Double) = x.pow(1.5) * 2.5

    fun lookup(x: Double): Double {
        val idx = (x * table.size).toInt()
        return if (idx < 32) table[idx] else 1.0
    }
}
