/*
 * Styles a MaterialButton with all corners rounded to the huge corner radius, background and
 * ripple colors read from the theme, and the button stroke width.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import dralalio.launcher.R
import dralalio.launcher.util.withStyledAttributes
import com.google.android.material.button.MaterialButton
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel

class PurchaseButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : MaterialButton(context, attrs, defStyleAttr) {

    init {
        val size = resources.getDimension(R.dimen.corner_radius_huge)
        val shape = ShapeAppearanceModel.Builder()
            .setAllCorners(CornerFamily.ROUNDED, size)
        withStyledAttributes(
            context,
            intArrayOf(
                R.attr.backgroundColor,
                R.attr.onBackgroundRippleColor,
            ),
        ) {
            // Indices follow the attribute array: 0 is the background color and 1 the ripple
            // color, and a missing attribute yields 0.
            setBackgroundColor(getColor(0, 0))
            rippleColor = ColorStateList.valueOf(getColor(1, 0))
        }
        this.strokeWidth = context.resources.getDimensionPixelSize(R.dimen.stroke_width_button)
        this.shapeAppearanceModel = shape.build()
    }
}
