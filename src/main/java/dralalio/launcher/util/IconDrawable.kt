package dralalio.launcher.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper
import kotlin.math.roundToInt

/**
 * An icon drawn in the theme's text color, optionally faded and rotated.
 */
class IconDrawable(drawable: Drawable?) : DrawableWrapper(drawable?.mutate()) {

    private var rotation = 0f

    /** Tints the icon with the primary text color of [context]'s theme. */
    fun tint(context: Context) {
        val attributes = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
        try {
            setTint(attributes.getColor(0, 0))
        } finally {
            attributes.recycle()
        }
    }

    /** [tint] under the name the media controls call it by. */
    fun applyTheme(context: Context) = tint(context)

    /** Draws the icon at [fraction] of full opacity. */
    fun alpha(fraction: Float) {
        alpha = (fraction * 255).roundToInt()
    }

    /** Draws the icon turned by [degrees] around its center. */
    fun rotate(degrees: Float) {
        rotation = degrees
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (rotation == 0f) {
            super.draw(canvas)
            return
        }
        val count = canvas.save()
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY())
        super.draw(canvas)
        canvas.restoreToCount(count)
    }
}
