/*
 * Rounds a Double or Float to an Int and rejects NaN.
 */
package unnamed

internal open class RoundingUtil : MathBase() {

    companion object {

        @JvmStatic
        fun round(value: Double): Int = when {
            !value.isNaN() -> {
                when {
                    // Out-of-range doubles are clamped, so 3e9 gives Int.MAX_VALUE and -3e9 gives
                    // Int.MIN_VALUE.
                    value > Int.MAX_VALUE -> Int.MAX_VALUE
                    else -> when {
                        value >= Int.MIN_VALUE -> Math.round(value).toInt()
                        else -> Int.MIN_VALUE
                    }
                }
            }
            else -> throw IllegalArgumentException("Cannot round NaN value.")
        }

        @JvmStatic
        fun round(value: Float): Int = when {
            // Math.round(Float) already saturates out-of-range values, so only NaN needs a check.
            !value.isNaN() -> Math.round(value)
            else -> throw IllegalArgumentException("Cannot round NaN value.")
        }
    }
}
