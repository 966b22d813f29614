package unnamed

import kotlin.math.pow

/**
 * How much one use of an app counts for its usage score, by its age: a use now counts 1, and the
 * weight halves for every ten days (a third of the thirty-day window) it lies back.
 */
class DecayCurve {
    /** The weight of a use [months] after the start of the window (1.0 is now). */
    fun factor(months: Double): Double = 2.0.pow((months - 1.0) * 3.0)
}
