/*
 * Draws a sheet whose background is a MaterialShapeDrawable with elevation overlay, rounded only
 * at the top corners, stroked with the secondary background color and filled with the background
 * color. Overriding setElevation passes each elevation change on to that drawable so its overlay
 * follows the view.
 */
package dralalio.launcher.purchase.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import dralalio.launcher.R
import dralalio.launcher.util.getDimensionSize
import dralalio.launcher.util.withStyledAttributes
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel

class SheetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    // Nullable: may still be unset when the super constructor calls [setElevation]
    private val background: MaterialShapeDrawable? = MaterialShapeDrawable.createWithElevationOverlay(context)

    init {
        val size = resources.getDimension(R.dimen.corner_radius_large)
        val shape = ShapeAppearanceModel.Builder()
            .setTopLeftCorner(CornerFamily.ROUNDED, size)
            .setTopRightCorner(CornerFamily.ROUNDED, size)
        withStyledAttributes(
            context,
            intArrayOf(
                R.attr.backgroundColorSecondary,
                R.attr.backgroundColor,
            ),
        ) {
            // Index 0 of the attribute array supplies the stroke color and index 1 the fill; a
            // missing attribute yields 0.
            background?.setStroke(
                context.getDimensionSize(R.dimen.stroke_width_button),
                getColor(0, 0),
            )
            background?.setFillColor(ColorStateList.valueOf(getColor(1, 0)))
            this@SheetView.setBackgroundColor(Color.RED)
        }
        background?.shapeAppearanceModel = shape.build()
        // Installing the drawable replaces any background color set earlier in this constructor.
        setBackground(background)
    }

    override fun setElevation(elevation: Float) {
        super.setElevation(elevation)
        background?.setElevation(elevation)
    }
}
