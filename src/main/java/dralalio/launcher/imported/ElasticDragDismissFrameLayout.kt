package dralalio.launcher.imported

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import dralalio.launcher.util.AnimationHelper
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.min

/**
 * A frame that follows nested vertical over-scroll of its content with a damped drag and a slight
 * shrink. Let go beyond [dragDismissDistance] it reports a dismissal, otherwise it springs back.
 */
class ElasticDragDismissFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    interface DragDismissCallback {
        /**
         * [elasticOffset] is the drag as a fraction of the dismiss distance, damped; the pixel
         * values are the applied translation and the undamped drag.
         */
        fun onDrag(elasticOffset: Float, elasticOffsetPixels: Float, rawOffset: Float, rawOffsetPixels: Float)

        fun onResetDrag()

        fun onDragDismissed()
    }

    interface DragDismissListener {
        fun onDrag(elasticOffsetX: Float, elasticOffsetY: Float, rawOffsetX: Float, rawOffsetY: Float)

        fun onDismiss()
    }

    private val dragDismissDistance = 112 * resources.displayMetrics.density
    private val dragElasticity = 0.5f
    private val dragDismissScale = 0.95f

    private var totalDrag = 0f
    private var draggingDown = false
    private var draggingUp = false
    private var dragEnabled = true

    private val callbacks = mutableListOf<DragDismissCallback>()
    private var dragListener: DragDismissListener? = null

    fun setDragDismissCallback(callback: DragDismissCallback) {
        callbacks.add(callback)
    }

    fun removeDragDismissCallback(callback: DragDismissCallback) {
        callbacks.remove(callback)
    }

    fun setDragListener(listener: DragDismissListener?) {
        dragListener = listener
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    override fun onStartNestedScroll(child: View, target: View, nestedScrollAxes: Int): Boolean =
        dragEnabled && (nestedScrollAxes and View.SCROLL_AXIS_VERTICAL) != 0

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        // while dragged away, scrolling back first undoes the drag
        if ((draggingDown && dy > 0) || (draggingUp && dy < 0)) {
            dragScale(dy)
            consumed[1] = dy
        }
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int) {
        dragScale(dyUnconsumed)
    }

    override fun onStopNestedScroll(child: View) {
        if (abs(totalDrag) >= dragDismissDistance) {
            callbacks.toList().forEach { it.onDragDismissed() }
            dragListener?.onDismiss()
        } else {
            animate()
                .translationY(0f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(200L)
                .setInterpolator(AnimationHelper.fastOutSlowInInterpolator)
            totalDrag = 0f
            draggingDown = false
            draggingUp = false
            callbacks.toList().forEach { it.onResetDrag() }
            dragListener?.onDrag(0f, 0f, 0f, 0f)
        }
    }

    private fun dragScale(scroll: Int) {
        if (scroll == 0) return
        totalDrag += scroll

        // the drag direction decides where the frame shrinks towards
        if (scroll < 0 && !draggingUp && !draggingDown) {
            draggingDown = true
            pivotY = height.toFloat()
        } else if (scroll > 0 && !draggingDown && !draggingUp) {
            draggingUp = true
            pivotY = 0f
        }

        // damp the drag: log10 of the fraction dragged, capped at the dismiss distance
        var dragFraction = log10(1 + abs(totalDrag) / dragDismissDistance)
        var dragTo = dragFraction * dragDismissDistance * dragElasticity
        if (draggingUp) {
            dragTo *= -1f
        }
        translationY = dragTo

        val scale = 1 - (1 - dragDismissScale) * min(1f, dragFraction)
        scaleX = scale
        scaleY = scale

        // crossing back over the start ends the drag
        if ((draggingDown && totalDrag >= 0) || (draggingUp && totalDrag <= 0)) {
            dragTo = 0f
            dragFraction = 0f
            totalDrag = 0f
            draggingDown = false
            draggingUp = false
            translationY = 0f
            scaleX = 1f
            scaleY = 1f
        }
        val rawOffset = min(1f, abs(totalDrag) / dragDismissDistance)
        callbacks.toList().forEach { it.onDrag(dragFraction, dragTo, rawOffset, totalDrag) }
        dragListener?.onDrag(0f, dragTo, 0f, totalDrag)
    }
}
