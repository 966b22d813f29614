package unnamed

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.SpringAnimation

// The spring animations are androidx.dynamicanimation's, under the names the files use.

typealias ViewSpringAnimation = SpringAnimation

// Kotlin infers SpringAnimation's generic constructor only under its own name, so the aliases
// construct through these.

fun ViewSpringAnimation(view: View, property: FloatPropertyCompat<View>): SpringAnimation =
        SpringAnimation(view, property)

fun ViewSpringAnimation(view: View, property: FloatPropertyCompat<View>, finalPosition: Float): SpringAnimation =
        SpringAnimation(view, property, finalPosition)

/** The view properties a spring can drive ([DynamicAnimation.TRANSLATION_Y], [DynamicAnimation.ALPHA], ...). */
typealias ViewProperties = DynamicAnimation<*>
