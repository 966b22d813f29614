// Stand-in for com.rishabhharit.roundedimageview.RoundedImageView (RoundedImageView by Rishabh Harit, not
// served by Maven Central): an ImageView whose content is clipped to a rectangle with rounded corners.
package com.rishabhharit.roundedimageview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

open class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    /** Radius of the corners in pixels. */
    var cornerRadius: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    private val clipPath = Path()
    private val bounds = RectF()

    override fun onDraw(canvas: Canvas) {
        if (cornerRadius <= 0f) {
            super.onDraw(canvas)
            return
        }
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW)
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.onDraw(canvas)
        canvas.restoreToCount(save)
    }
}
