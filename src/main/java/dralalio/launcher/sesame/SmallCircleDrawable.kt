/*
 * Gives CircleDrawable a radius scale of 0.3 and, unless another color is passed, the grey_100
 * color resource.
 */
package dralalio.launcher.sesame

import android.content.Context

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import dralalio.launcher.R

class SmallCircleDrawable(
        context: Context,
        @ColorInt
        color: Int = ContextCompat.getColor(context, R.color.grey_100)
) : CircleDrawable(context, color) {

        override val radiusScale get() = 0.3f

}
