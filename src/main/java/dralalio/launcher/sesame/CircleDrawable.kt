/*
 * Paints a filled, anti-aliased circle centred in the drawable's bounds, for subclasses to draw on
 * top of. Each bounds change passes the rect to layout, which stores the centre and radius that
 * draw uses. Subclasses extend layout and read the centre through the protected getters. Alpha and
 * colour filters are refused with an exception, and the drawable reports full alpha with
 * translucent opacity.
 */
package dralalio.launcher.sesame

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

abstract class CircleDrawable(context: Context, color: Int) : Drawable() {
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        this.color = color
    }
    private var centerX = 0f
    private var centerY = 0f
    private var radius = 0f

    protected fun getCenterX() = centerX
    protected fun getCenterY() = centerY

    override fun draw(canvas: Canvas) {
        canvas.drawCircle(centerX, centerY, radius, fillPaint)
    }

    override fun onBoundsChange(bounds: Rect?) {
        super.onBoundsChange(bounds)
        bounds?.also { layout(it) }
    }

    override fun setAlpha(alpha: Int) {
        throw UnsupportedOperationException()
    }

    override fun setColorFilter(filter: ColorFilter?) {
        throw UnsupportedOperationException()
    }

    protected open fun layout(rect: Rect) {
        val width = rect.width()
        centerX = rect.exactCenterX()
        centerY = rect.exactCenterY()
        // The radius follows the width only. For example, a width of 120 gives 120 × (11/12) / 2 =
        // 55, leaving a 5-pixel margin on each side.
        radius = width * (radiusScale / 2.0f)
    }

    open val radiusScale get() = 11.0f / 12.0f

    override fun getAlpha() = 255

    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
