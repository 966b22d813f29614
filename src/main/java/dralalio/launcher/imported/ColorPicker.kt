/*
 * Derives colors from ARGB ints and bitmaps without keeping any state. pickContrastingColor
 * returns the source when it already meets the contrast ratio against the reference. Otherwise it
 * binary-searches the source's CIELAB lightness while keeping its a and b. findDominantColor
 * samples a grid of pixels, picks the hue degree with the highest summed score, then picks one
 * sample within that hue. deriveAccentColor chains these: it lifts lightness, runs the contrast
 * search against white, and overlays translucent white through applyAlpha.
 */
package dralalio.launcher.imported

import android.graphics.Bitmap
import android.graphics.Color
import android.util.SparseArray
import kotlin.math.max
import kotlin.math.sqrt
import androidx.core.graphics.ColorUtils

object ColorPicker {
    /**
     * Returns a contrasting color
     */
    fun pickContrastingColor(
        source: Int,
        reference: Int,
        preferLight: Boolean,
        minContrast: Double
    ): Int {
        // With preferLight the source plays the lighter color and the reference the darker one;
        // otherwise the roles swap.
        var light = reference
        var dark = source
        if (preferLight) {
            light = source
            dark = reference
        }
        if (ColorUtils.calculateContrast(light, dark) >= minContrast) {
            return source
        }
        val lab = DoubleArray(3)
        // In both branches the color converted here is the source.
        ColorUtils.colorToLAB(if (preferLight) light else dark, lab)
        var lo = 0.0
        // The search interval runs from 0 to the source's own lightness, with a and b held fixed.
        var hi = lab[0]
        val a = lab[1]
        val b = lab[2]
        val eps = 0.00001
        // Lightness spans 0 to 100, so 15 halvings leave an interval near 0.003, still wider than
        // eps. The iteration cap therefore usually ends the loop.
        val maxIterations = 15
        for (i in 0 until maxIterations) {
            if (hi - lo <= eps) {
                break
            }
            val mid = (lo + hi) / 2
            if (preferLight) {
                light = ColorUtils.LABToColor(mid, a, b)
            } else {
                dark = ColorUtils.LABToColor(mid, a, b)
            }
            // A midpoint that beats minContrast raises lo, and otherwise hi drops. If no midpoint
            // passes, lo stays 0 and the result has zero lightness.
            if (ColorUtils.calculateContrast(light, dark) > minContrast) {
                lo = mid
            } else {
                hi = mid
            }
        }
        return ColorUtils.LABToColor(lo, a, b)
    }

    /**
     * Overlays white with the given opacity on top of the color
     */
    private fun applyAlpha(color: Int, opacity: Float): Int {
        // An opacity of 0.92 gives alpha 234, so the result is mostly white, tinted by color.
        val base = ColorUtils.setAlphaComponent(Color.WHITE, (255 * opacity).toInt())
        return ColorUtils.compositeColors(base, color)
    }

    /**
     * Selects the dominant color from an image by its most popular hue.
     * If overEven is false, colors are scored by negative saturation
     * instead of saturation times value.
     */
    fun findDominantColor(
        bitmap: Bitmap,
        overEven: Boolean = true,
        maxSamples: Int = 20
    ): Int {
        val rows = bitmap.height
        val columns = bitmap.width
        // The step spaces the grid so that roughly maxSamples pixels are visited. For example, a
        // 100 by 100 bitmap with 20 samples gives step 22 and 5 by 5, or 25, visits.
        var stepSize = sqrt((rows * columns).toDouble() / maxSamples).toInt()
        if (stepSize < 1) {
            stepSize = 1
        }

        val hsl = FloatArray(3)
        // Holds one summed score per whole hue degree. Note that hsl actually receives hue,
        // saturation and value from colorToHSV.
        val popular = FloatArray(360)
        var mostPopular = -1
        val samples = IntArray(maxSamples)
        var nSamples = 0
        var maxScore = Float.NEGATIVE_INFINITY
        var maxScoreColor = Color.BLACK
        run {
            var y = 0
            while (y < rows) {
                var x = 0
                while (x < columns) {
                    val color = bitmap.getPixel(x, y)
                    // Pixels with alpha below 128 are skipped, and the rest are treated as fully
                    // opaque.
                    if (((color shr 24) and 0xFF) < 128) {
                        x += stepSize
                        continue
                    }
                    val opaque = 0xFF000000.toInt() or color
                    Color.colorToHSV(opaque, hsl)
                    val index = hsl[0].toInt()
                    if (index >= 0 && index < 360) {
                        // Every visited pixel counts toward the hue scores, but only the first
                        // maxSamples are kept for the second pass.
                        if (nSamples < maxSamples) {
                            samples[nSamples] = opaque
                            ++nSamples
                        }
                        val score = if (overEven) hsl[1] * hsl[2] else -hsl[1]
                        popular[index] += score
                        if (popular[index] > maxScore) {
                            maxScore = popular[index]
                            mostPopular = index
                        }
                    }
                    x += stepSize
                }
                y += stepSize
            }
        }

        // Kept samples of the winning hue are grouped by a key built from value and saturation;
        // for example, value 0.8 and saturation 0.5 give 8050. The sample whose group total first
        // reaches the highest total is returned.
        val table = SparseArray<Float>()
        maxScore = Float.NEGATIVE_INFINITY
        for (i in 0 until nSamples) {
            val sample = samples[i]
            Color.colorToHSV(sample, hsl)
            val index = hsl[0].toInt()
            if (index != mostPopular) continue
            val saturation = hsl[1]
            val value = hsl[2]
            val key = (10000 * value).toInt() + (100 * saturation).toInt()
            val score = if (overEven) saturation * value else -saturation
            val total = (table[key] ?: 0f) + score
            table.put(key, total)
            if (total > maxScore) {
                maxScore = total
                maxScoreColor = sample
            }
        }
        // Black comes back when no sample has the winning hue, for instance when every pixel is
        // translucent.
        return maxScoreColor
    }

    /**
     * Derives an accent color from the given color
     */
    fun deriveAccentColor(source: Int): Int {
        val hsl = floatArrayOf(0.0f, 0.0f, 0.0f)
        ColorUtils.colorToHSL(source, hsl)
        // Lightness is raised to at least 0.5 before the contrast search.
        val constrainedColor = ColorUtils.HSLToColor(hsl.also { it[2] = max(it[2], 0.5f) })
        // The contrast target against white is 4.0, and the result is then overlaid with white at
        // 0.92 opacity.
        return applyAlpha(pickContrastingColor(constrainedColor, Color.WHITE, true, 4.0), 0.92f)
    }
}

/** The same picker, under the name the encoded bitmaps import. */
typealias ColorExtractor = ColorPicker

/** The contrast helpers under the name the icon resolver uses. */
typealias ColorUtils = ColorPicker

/** The picker under the name the wallpaper colours import. */
typealias ColorPalette = ColorPicker
