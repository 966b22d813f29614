/*
 * Parses a string to a Double, returning null when NumberValidator rejects it or conversion
 * throws.
 */
package unnamed

open class DoubleParser {

    companion object {
        @JvmStatic
        fun parseDoubleSafe(s: String): Double? {
            return try {
                if (NumberValidator.isNumeric(s)) s.toDouble() else null
            } catch (nfe: NumberFormatException) {
                null
            }
        }
    }
}
