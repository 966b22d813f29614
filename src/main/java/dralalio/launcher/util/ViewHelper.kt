/*
 * Groups view and drawable helpers for tinting, the light status and navigation bar flags, view
 * height, and a cached layout direction. The direction is written only by updateRtl and read
 * through rtl or isRtl. Tint helpers differ by API level and wrapping, so each produces the tint
 * in its own way.
 */
package dralalio.launcher.util

import android.app.Activity
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat

object ViewHelper {

    /**
     * On API 22 and above this sets a tint list. Below that, the colour is multiplied into the
     * background drawable's colour filter, which needs a non-null background.
     */
    @JvmStatic
    fun setBackgroundTint(color: Int, view: View) {
        // Set color
        if (VersionChecks.sdkAtLeast22) view.backgroundTintList = ColorStateList.valueOf(color)
        else view.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * Stays false until updateRtl runs, and keeps its old value after a configuration change until
     * updateRtl is called again.
     */
    var rtl = false
        private set

    /** [rtl] under the name the media row and the wallpaper offsets read. */
    val isRtl: Boolean get() = rtl

    fun updateRtl(resources: Resources) {
        rtl = resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
    }

    // Change the status bar to light mode
    fun setLightStatusBar(enabled: Boolean, activity: Activity) {
        val decorView = activity.window.decorView
        // This is a read-modify-write, so flags set elsewhere on the decor view are kept.
        var flags = decorView.systemUiVisibility

        // Change light status bar flag
        flags = if (enabled) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }

        // Change navigation bar flag on Oreo
        flags = if (VersionChecks.sdkAtLeast26) {
            if (enabled) {
                flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            } else {
                flags and View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR.inv()
            }
        } else flags

        // Apply flags
        decorView.systemUiVisibility = flags
    }

    fun tintDrawableOrNull(drawable: Drawable?, @ColorInt color: Int): Drawable? {
        return drawable?.let { tintDrawable(drawable, color) }
    }

    // Backport of setBackgroundTintList
    @JvmStatic
    fun setBackgroundTintCompat(color: Int, view: View) {
        // Unlike setBackgroundTint, this uses ViewCompat's tint list on every version instead of a
        // colour filter.
        ViewCompat.setBackgroundTintList(view, ColorStateList.valueOf(color))
    }

    // Set the stroke of a GradientDrawable background
    fun setStroke(view: View, width: Int, @ColorInt color: Int) {
        (view.background as GradientDrawable).setStroke(width, color)
    }

    /**
     * Mutating gives the drawable its own state, so later changes do not reach other drawables
     * built from the same resource.
     */
    fun mutateDrawable(drawable: Drawable): Drawable {
        return DrawableCompat.wrap(drawable).mutate()
    }

    /**
     * Callers must use the returned drawable, since DrawableCompat.wrap can return a different
     * object than the one passed in.
     */
    fun tintDrawable(drawable: Drawable, @ColorInt color: Int): Drawable {
            return DrawableCompat.wrap(drawable.mutate()).apply {
                setTintList(null)
                setTint(color)
            }
    }

    // Backport of ImageView.setImageTintList
    fun setImageTint(view: ImageView, color: Int) {
        ImageViewCompat.setImageTintList(view, ColorStateList.valueOf(color))
    }

    /**
     * The view must already have layout params. Assigning them back requests a new layout, which
     * changing height alone would not.
     */
    fun setHeight(view: View, height: Int) {
        val layoutParams = view.layoutParams
        layoutParams.height = height
        view.layoutParams = layoutParams
    }

}

/** Tints the background of [view] with this colour, see [ViewHelper.setBackgroundTint]. */
fun Int.setBackgroundTint(view: View) = ViewHelper.setBackgroundTint(this, view)
