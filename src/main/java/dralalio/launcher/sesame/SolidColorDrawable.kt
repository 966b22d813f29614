/*
 * Paints the entire canvas with one fixed color. Calls to set alpha or a color filter throw
 * UnsupportedOperationException, while alpha always reads as 255 and opacity is reported as
 * translucent.
 */
package dralalio.launcher.sesame

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

abstract class SolidColorDrawable(private val color: Int) : Drawable() {
    override fun draw(canvas: Canvas) {
        canvas.drawColor(color)
    }

    override fun setAlpha(a: Int) = throw UnsupportedOperationException()
    override fun getAlpha() = 255

    override fun setColorFilter(c: ColorFilter?) = throw UnsupportedOperationException()
    override fun getOpacity() = PixelFormat.TRANSLUCENT
}
