package unnamed

/**
 * Tells whether a string is in the form Double.valueOf accepts, so that parsing it cannot throw.
 */
object NumberValidator {
    private val numeric = Regex(
        "[\\x00-\\x20]*[+-]?(NaN|Infinity|((\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?" +
            "|0[xX](\\p{XDigit}+\\.?|\\p{XDigit}*\\.\\p{XDigit}+)[pP][+-]?\\d+)[fFdD]?)[\\x00-\\x20]*"
    )

    fun isNumeric(s: String): Boolean = numeric.matches(s)
}
