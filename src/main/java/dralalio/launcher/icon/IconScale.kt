package dralalio.launcher.icon

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.SparseArray
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Scales icons of [size] pixels so that the visible part of each covers at most the same share of
 * the icon: an icon whose opaque pixels fill more of its square is drawn smaller.
 */
class IconScale private constructor(private val size: Int) {

    private val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ALPHA_8)
    private val canvas = Canvas(bitmap)
    private val pixels = ByteArray(size * size)

    /** The scale to draw [drawable] at, 1 when its visible part is small enough. */
    @Synchronized
    fun scaleFor(drawable: Drawable): Float {
        bitmap.eraseColor(Color.TRANSPARENT)
        val oldBounds = drawable.copyBounds()
        drawable.setBounds(0, 0, size, size)
        drawable.draw(canvas)
        drawable.bounds = oldBounds

        val buffer = java.nio.ByteBuffer.wrap(pixels)
        bitmap.copyPixelsToBuffer(buffer)

        var left = size
        var top = size
        var right = -1
        var bottom = -1
        for (y in 0 until size) {
            val row = y * size
            for (x in 0 until size) {
                if ((pixels[row + x].toInt() and 0xFF) > ALPHA_THRESHOLD) {
                    left = min(left, x)
                    right = max(right, x)
                    top = min(top, y)
                    bottom = max(bottom, y)
                }
            }
        }
        if (right < 0) {
            return 1f
        }

        val visibleArea = (right - left + 1).toFloat() * (bottom - top + 1) / (size.toFloat() * size)
        return if (visibleArea > MAX_AREA_FACTOR) sqrt(MAX_AREA_FACTOR / visibleArea) else 1f
    }

    companion object {
        /** The share of the icon square that a visible part may cover unscaled. */
        private const val MAX_AREA_FACTOR = 375f / 576f

        /** Pixels at or below this alpha count as transparent. */
        private const val ALPHA_THRESHOLD = 40

        private val scales = SparseArray<IconScale>()

        /** The scaler of icons of [size] pixels, made once per size. */
        @Synchronized
        fun forSize(size: Int): IconScale =
            scales.get(size) ?: IconScale(size).also { scales.put(size, it) }
    }
}
