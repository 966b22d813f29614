package unnamed

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

// The spring animations are androidx.dynamicanimation's, under the names the files use.

typealias ViewSpringAnimation = SpringAnimation

typealias PropertySpring = SpringAnimation

/** The view properties a spring can drive ([DynamicAnimation.TRANSLATION_Y], [DynamicAnimation.ALPHA], ...). */
typealias ViewProperties = DynamicAnimation<*>

typealias SpringProperty = DynamicAnimation<*>
