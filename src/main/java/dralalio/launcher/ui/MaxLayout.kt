/*
 * Frame layout that caps its measured width and height at limits read from XML attributes. The
 * limits default to Int.MAX_VALUE, which leaves measurement unchanged. They are read once at
 * construction and applied in onMeasure by rewriting oversized measure specs.
 */
package dralalio.launcher.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import unnamed.ErrorReporter
import unnamed.Styleables

/**
 * A simple layout node with constraints for a maximum width and height.
 */
class MaxLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    var maxWidth = Int.MAX_VALUE
    var maxHeight = Int.MAX_VALUE

    init {
        attrs?.let { nonNullAttrs ->
            context.obtainStyledAttributes(
                nonNullAttrs,
                Styleables.MaxLayout,
                0, 0
            ).run {
                try {
                    // Index 1 of the styleable feeds maxWidth and index 0 feeds maxHeight; a
                    // missing attribute keeps the default, and recycle runs in finally even if
                    // reading throws.
                    maxWidth = getDimensionPixelSize(
                        1,
                        maxWidth
                    )
                    maxHeight = getDimensionPixelSize(
                        0,
                        maxHeight
                    )
                } finally {
                    recycle()
                }
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        try {
            // Only a spec larger than the limit is replaced, using AT_MOST: EXACTLY 1200 px
            // against maxHeight 800 becomes AT_MOST 800, while a 600 px spec keeps its mode and
            // size.
            val heightSpec = if (MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
            } else {
                heightMeasureSpec
            }
            val widthSpec = if (MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST)
            } else {
                widthMeasureSpec
            }
            super.onMeasure(widthSpec, heightSpec)
        } catch (e: Exception) {
            // If measuring with the capped specs throws, the error is logged and measurement
            // repeats with the parent's original specs.
            ErrorReporter.logException(RuntimeException("MaxHeightException"))
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
