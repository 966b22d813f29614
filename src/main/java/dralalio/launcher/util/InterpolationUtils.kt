package dralalio.launcher.util

object InterpolationUtils {

    /** The one instance, for callers that reach it as a singleton. */
    @JvmField
    val instance: InterpolationUtils = this

    fun inverseLerp(start: Long, end: Long, value: Long): Float {
        val domain = end - start
        if (domain == 0L) {
            throw IllegalArgumentException("Can't reverse interpolate with domain size of 0")
        }
        return (value - start).toFloat() / domain.toFloat()
    }

    /**
     * Linearly interpolate from [startY] to [endY] using ratio [x].
     */
    fun lerp(startY: Float, endY: Float, x: Float): Float {
        return startY * (1 - x) + endY * x
    }

    fun lerpByDelta(startY: Float, endY: Float, deltaY: Float): Float {
        return startY + (endY - startY) * deltaY
    }

    fun clamp(min: Float, max: Float, value: Float): Float {
        return Math.max(min, Math.min(max, value))
    }
}
