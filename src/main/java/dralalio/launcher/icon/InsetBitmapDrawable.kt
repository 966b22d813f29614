/*
 * Draws a bitmap into a rectangle shrunk from the drawable's bounds, recomputed on each bounds
 * change, so the image keeps a margin set by the inset fraction.
 */
package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect

class InsetBitmapDrawable(bitmap: Bitmap, inset: Float) : BitmapDrawableBase(bitmap) {
    private var insetBounds = Rect(0, 0, bitmap.width, bitmap.height)
    /**
     * Margin per side as a fraction of width: inset 0.8 gives 0.1, so bounds 100 wide lose 10 px
     * on each side.
     */
    private val insetFraction: Float = (1f - inset) / 2

    override fun draw(canvas: Canvas) {
        canvas.drawBitmap(bitmap, null, insetBounds, paint)
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        if (bounds == null) return
        // The inset is derived from the width and applied on every side.
        val inset = (bounds.right - bounds.left) * insetFraction
        insetBounds = Rect(
            (bounds.left + inset).toInt(),
            (bounds.top + inset).toInt(),
            (bounds.right - inset).toInt(),
            (bounds.bottom - inset).toInt()
        )
    }
}
