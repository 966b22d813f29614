/*
 * Shrinks a wrapped drawable to a centered part of its bounds and reports the margin as padding.
 * Each bounds change sets one inset from the bounds width and ratio. That inset then shapes both
 * the wrapped drawable's bounds and what getPadding returns.
 */
package dralalio.launcher.sesame

import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.DrawableWrapper

import kotlin.math.roundToInt

class InsetPaddingDrawable(drawable: Drawable,
                           private val ratio: Float) : DrawableWrapper(drawable) {

        private var inset = 0
        private val insetBounds = Rect()

        /**
         * Opaque becomes translucent because the inset margins around the wrapped drawable are
         * left unpainted.
         */
        override fun getOpacity() = super.getOpacity().let {
                if (it == PixelFormat.OPAQUE) {
                        PixelFormat.TRANSLUCENT
                } else it
        }

        override fun getPadding(padding: Rect): Boolean {

                super.getPadding(padding)

                padding.apply {

                        left += inset

                        top += inset

                        right += inset

                        bottom += inset

                }

                return true

        }

        override fun onBoundsChange(bounds: Rect?) {

                super.onBoundsChange(bounds)

                val boundsNonNull = bounds ?: return

                // inset on each side so the wrapped drawable covers ratio of the width
                inset = boundsNonNull.width()
                        .times((1 - ratio) / 2f)
                        .roundToInt()

                // Width 100 with ratio 0.8 gives inset 10, so bounds 0,0,100,100 become
                // 10,10,90,90; height is cut by the same width-based amount.
                insetBounds.apply {

                        set(boundsNonNull)

                        left += inset

                        top += inset

                        right -= inset

                        bottom -= inset

                }

                // Coming after the first super call, this leaves the wrapped drawable with the
                // shrunk rectangle rather than the full bounds.
                super.onBoundsChange(insetBounds)

        }

}
