package unnamed

import android.app.WallpaperColors
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import dralalio.launcher.imported.ColorPicker
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * The colours of a wallpaper image where the platform gives none: its dominant [color], and in
 * [flags] the hints of [WallpaperColors] that its brightness supports (dark text on a bright image,
 * a dark theme on a dark one).
 */
class WallpaperPalette(val color: Int, val flags: Int) {

    companion object {
        /** Images are read at about this many pixels at most. */
        private const val MAX_AREA = 112 * 112

        /** Mean luminance above which the image takes dark text. */
        private const val BRIGHT_LUMINANCE = 0.75

        /** Mean luminance below which the image takes a dark theme. */
        private const val DARK_LUMINANCE = 0.25

        fun fromBitmap(bitmap: Bitmap): WallpaperPalette {
            val small = scaleDown(bitmap)
            val color = ColorPicker.findDominantColor(small)
            return WallpaperPalette(color, brightnessHints(small))
        }

        fun fromDrawable(drawable: Drawable): WallpaperPalette {
            if (drawable is BitmapDrawable && drawable.bitmap != null) {
                return fromBitmap(drawable.bitmap)
            }
            val width = max(drawable.intrinsicWidth, 1)
            val height = max(drawable.intrinsicHeight, 1)
            val scale = scaleFor(width, height)
            val bitmap = Bitmap.createBitmap(
                max((width * scale).roundToInt(), 1),
                max((height * scale).roundToInt(), 1),
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            val bounds = drawable.copyBounds()
            drawable.setBounds(0, 0, bitmap.width, bitmap.height)
            drawable.draw(canvas)
            drawable.bounds = bounds
            return fromBitmap(bitmap)
        }

        private fun scaleFor(width: Int, height: Int): Double {
            val area = width.toDouble() * height
            return if (area > MAX_AREA) sqrt(MAX_AREA / area) else 1.0
        }

        private fun scaleDown(bitmap: Bitmap): Bitmap {
            val scale = scaleFor(bitmap.width, bitmap.height)
            if (scale >= 1.0) {
                return bitmap
            }
            return Bitmap.createScaledBitmap(
                bitmap,
                max((bitmap.width * scale).roundToInt(), 1),
                max((bitmap.height * scale).roundToInt(), 1),
                true
            )
        }

        private fun brightnessHints(bitmap: Bitmap): Int {
            val pixels = IntArray(bitmap.width * bitmap.height)
            bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
            var total = 0.0
            var counted = 0
            for (pixel in pixels) {
                // Transparent pixels show nothing of the image
                if (pixel ushr 24 == 0) continue
                total += ColorUtils.calculateLuminance(ColorUtils.setAlphaComponent(pixel, 255))
                counted++
            }
            if (counted == 0) {
                return 0
            }
            val mean = total / counted
            var flags = 0
            if (mean > BRIGHT_LUMINANCE) {
                flags = flags or WallpaperColors.HINT_SUPPORTS_DARK_TEXT
            }
            if (mean < DARK_LUMINANCE) {
                flags = flags or WallpaperColors.HINT_SUPPORTS_DARK_THEME
            }
            return flags
        }
    }
}
