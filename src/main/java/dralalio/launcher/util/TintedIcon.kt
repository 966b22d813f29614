/*
 * Holds a mutated drawable and calls tintDrawable only when setTintColor gets a colour unlike the
 * last one. The remembered colour starts at 0, so a first call with 0 changes nothing.
 */
package dralalio.launcher.util

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

class TintedIcon(drawable: Drawable) {
    val drawable = drawable.mutate()
    private var tintColor = 0

    constructor(context: Context, @DrawableRes iconResId: Int) : this(context.getDrawable(iconResId)!!)

    fun setTintColor(@ColorInt colorInt: Int) {
        if (tintColor != colorInt) {
            tintColor = colorInt
            drawable.tintDrawable(colorInt)
        }
    }
}
