/*
 * Shared animation settings for the launcher's views: interpolators, ready-made
 * ViewPropertyAnimator fades and scales, activity launch options, a circular reveal sized to the
 * view, and an elevation property for property animators. The view helpers only configure
 * `view.animate()` and return it, so callers can add listeners or delays before it starts on its
 * own. The interpolator instances are shared by every animation that uses them.
 */
package dralalio.launcher.util

import android.animation.Animator
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewPropertyAnimator
import androidx.core.app.ActivityOptionsCompat
import dralalio.launcher.R
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import unnamed.ViewFloatProperty

object AnimationHelper {

    val standardInterpolator = FastOutLinearInInterpolator()
    // Typed as Interpolator: their common androidx base is not public
    val fastOutSlowInInterpolator: Interpolator = FastOutSlowInInterpolator()
    val linearOutSlowInInterpolator: Interpolator = LinearOutSlowInInterpolator()
    val decelerateInterpolator = DecelerateInterpolator()

    /** Elements entering the screen decelerate into place. */
    val entranceInterpolator get() = linearOutSlowInInterpolator

    /** Callers reach the helper as `AnimationHelper.instance` too. */
    val instance get() = this

    fun getEnterInterpolator() = entranceInterpolator

    fun getFadeInInterpolator() = fastOutSlowInInterpolator

    /**
     * Fades to transparent over 250 ms and leaves the scale as it is, unlike fadeOutAndShrink.
     */
    fun fadeOut(view: View): ViewPropertyAnimator {
        return view.animate()
            .alpha(0f)
            .setInterpolator(linearOutSlowInInterpolator)
            .setDuration(250L)
    }

    /**
     * Brings scale and alpha back to 1 from whatever values the view has, such as the 0.9 scale
     * and 0 alpha left by fadeOutAndShrink.
     */
    fun scaleIn(view: View): ViewPropertyAnimator {
        return view.animate()
            .scaleY(1f).scaleX(1f).alpha(1f)
            .setInterpolator(fastOutSlowInInterpolator)
            .setDuration(300)
    }

    fun fadeIn(view: View): ViewPropertyAnimator {
        return view.animate()
            .alpha(1f)
            .setInterpolator(fastOutSlowInInterpolator)
            .setDuration(1000L)
    }

    /**
     * A short 100 ms exit that drops alpha to 0 and shrinks the view to 90% at the same time.
     */
    fun fadeOutAndShrink(view: View): ViewPropertyAnimator {
        return view.animate()
            .alpha(0f).scaleY(.9f).scaleX(.9f)
            .setInterpolator(linearOutSlowInInterpolator)
            .setDuration(100L)
    }

    fun makeScaleUpOptions(sourceView: View?): Bundle? {
        if (sourceView == null) {
            return null
        }
        // The start rectangle is relative to the source view and covers all of it, so the new
        // activity grows out of the view's full measured size.
        val startBounds = Rect(0, 0, sourceView.measuredWidth, sourceView.measuredHeight)
        return ActivityOptionsCompat.makeScaleUpAnimation(
            sourceView,
            startBounds.left,
            startBounds.top,
            startBounds.width(),
            startBounds.height()
        ).toBundle()
    }

    fun makeSlideTransitionOptions(context: Context): Bundle? {
        return ActivityOptionsCompat.makeCustomAnimation(
            context,
            R.anim.slide_in_bottom,
            R.anim.slide_out_top
        ).toBundle()
    }

    @Suppress("SameParameterValue")
    fun circularReveal(view: View, centerX: Int, centerY: Int, reverse: Boolean = false): Animator {
        // These are the distances from the center to the corners (width, 0), (0, 0), (width,
        // height) and (0, height). The largest reaches the farthest corner, so a circle of that
        // radius covers the whole view. For a 100×200 view centered at (20, 50) they are about 94,
        // 54, 170 and 151, which gives 170.
        val distTopLeft = Math.hypot((centerX - view.width).toDouble(), centerY.toDouble())
        val distTopRight = Math.hypot(centerX.toDouble(), centerY.toDouble())
        val distBotLeft = Math.hypot((centerX - view.width).toDouble(), (centerY - view.height).toDouble())
        val distBotRight = Math.hypot(centerX.toDouble(), (centerY - view.height).toDouble())
        @Suppress("UNCHECKED_CAST")
        val finalRadius = arrayOf(distTopLeft, distTopRight, distBotLeft, distBotRight).max()!!.toFloat()
        // Forward grows the circle from 0 to the full radius to reveal the view; reverse shrinks
        // it from the full radius to 0 to hide it.
        return ViewAnimationUtils.createCircularReveal(
            view,
            centerX, centerY,
            if (reverse) finalRadius else 0f,
            if (reverse) 0f else finalRadius
        )
    }

    val elevationProperty = object : ViewFloatProperty<View>("elevation") {

        override fun get(view: View) = view.elevation

        override fun set(view: View, value: Float) {
            view.elevation = value
        }
    }
}

/** Activity transition options come from the same helper. */
typealias ActivityOptionsHelper = AnimationHelper
