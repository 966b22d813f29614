package unnamed

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/** Springs a resize handle's y to the position it is dropped at. */
class ThumbAnimator(private val view: View, spring: SpringForce) {
    private val animation = SpringAnimation(view, DynamicAnimation.Y).setSpring(spring)

    /** Puts the handle at [value] without animating. */
    fun setValue(value: Float) {
        DynamicAnimation.Y.setValue(view, value)
    }

    fun setSpring(spring: SpringForce) {
        animation.spring = spring
    }

    fun setVelocity(velocity: Float) {
        animation.setStartVelocity(velocity)
    }

    fun setTarget(position: Float) {
        animation.animateToFinalPosition(position)
    }

    fun cancel() = animation.cancel()
}

object ThumbConfig {
    /** The library's default spring: medium bouncy, medium stiff. */
    val DEFAULT: SpringForce get() = SpringForce()
}
