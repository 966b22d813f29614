package unnamed

import android.view.View
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/**
 * Moves a thumb [view] with a spring toward the targets it is given.
 */
class ThumbAnimator(private val view: View, private val config: ThumbConfig) {

    private val animation = SpringAnimation(view, config.property)

    /** Puts the thumb at [value] at once, stopping any move. */
    fun setValue(value: Float) {
        animation.cancel()
        config.property.setValue(view, value)
    }

    fun cancel() {
        animation.cancel()
    }

    /** The spring of the next moves. */
    fun setSpring(spring: SpringForce) {
        animation.spring = spring
    }

    /** The speed the next move starts with, in pixels per second. */
    fun setVelocity(velocity: Float) {
        animation.setStartVelocity(velocity)
    }

    /** Moves the thumb to [target]. */
    fun setTarget(target: Float) {
        animation.animateToFinalPosition(target)
    }
}
