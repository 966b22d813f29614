package unnamed

import androidx.dynamicanimation.animation.DynamicAnimation

/** The property of its view that a [ThumbAnimator] moves. */
enum class ThumbConfig(val property: DynamicAnimation.ViewProperty) {
    /** The vertical position of the thumb. */
    DEFAULT(DynamicAnimation.Y),
}
