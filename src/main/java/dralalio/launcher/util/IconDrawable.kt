package dralalio.launcher.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

/**
 * Wraps an icon so it can be tinted with the theme's text color, faded and rotated
 * without touching other users of the same drawable.
 */
class IconDrawable(drawable: Drawable?) : DrawableWrapper(drawable?.mutate()) {

    private var rotation = 0f

    /** Tints the icon with the text color of [context]'s theme. */
    fun tint(context: Context) {
        setTint(ThemeAttrs.getColor(context, android.R.attr.textColorPrimary))
    }

    /** Applies [context]'s theme to the icon, i.e. its text color. */
    fun applyTheme(context: Context) {
        tint(context)
    }

    /** Sets the opacity, from 0 (transparent) to 1 (opaque). */
    fun alpha(value: Float) {
        alpha = (value * 255).toInt()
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
        val save = canvas.save()
        canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY())
        super.draw(canvas)
        canvas.restoreToCount(save)
    }
}
