/*
 * Paints a background color and draws another drawable over it, centered in a square whose side is
 * a fraction of the bounds width. The constructor tints the inner drawable and copies this
 * drawable's visibility, state and level onto it. Each bounds change recomputes the square, and
 * size queries are answered by the inner drawable.
 */
package dralalio.launcher.sesame

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable

class ScaledCenteredDrawable(private val drawable: Drawable,
                             drawableTint: Int,
                             backgroundColor: Int,
                             private val scale: Float) : SolidColorDrawable(backgroundColor) {

        init {

                drawable.apply {

                        setTint(drawableTint)

                        setVisible(this@ScaledCenteredDrawable.isVisible, true)

                        state = this@ScaledCenteredDrawable.state

                        level = this@ScaledCenteredDrawable.level

                }

                invalidateSelf()

        }

        // centers the wrapped drawable, sized to scale times the width of the bounds
        private fun updateBounds(rect: Rect) {

                val centerX = rect.exactCenterX()
                val centerY = rect.exactCenterY()

                (rect.width() * (scale / 2f)).apply {
                        // Bounds 0,0,100,60 with scale 0.5 give half-side 25 and center 50,30, so
                        // the inner drawable gets 25,5,75,55; each coordinate is truncated toward
                        // zero.
                        drawable.setBounds(
                                (centerX - this).toInt(), (centerY - this).toInt(),
                                (centerX + this).toInt(), (centerY + this).toInt()
                        )
                }

        }

        override fun draw(canvas: Canvas) {

                // The background goes first so the inner drawable lands on top of it.
                super.draw(canvas)

                drawable.draw(canvas)

        }

        override fun getIntrinsicHeight() = drawable.intrinsicHeight

        override fun getIntrinsicWidth() = drawable.intrinsicWidth

        override fun getMinimumHeight() = drawable.minimumHeight

        override fun getMinimumWidth() = drawable.minimumWidth

        override fun onBoundsChange(bounds: Rect?) {

                super.onBoundsChange(bounds)

                bounds ?: return

                updateBounds(bounds)

        }

}
