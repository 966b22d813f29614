/*
 * Turns a press and release that stays inside the touch slop into a call to a Kotlin lambda. Down
 * records the start point and begins tracking, a move outside the slop on either axis ends
 * tracking, up fires the listener only while still tracking, and cancel just resets.
 */
package dralalio.launcher.util

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.abs

/**
 * ConstraintLayout that calls [clickListener] when a touch is released
 * without having moved beyond the touch slop.
 */
class ClickableConstraintLayout : ConstraintLayout {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    var clickListener: (() -> Unit)? = null

    /**
     * The slop is in pixels, scaled for this display.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    private var downX = 0F
    private var downY = 0F
    private var tracking = false

    /**
     * Each axis is checked on its own, so the area is a square: with slop 8, a move of 6 in x and
     * 6 in y still counts as a tap.
     */
    private fun isWithinSlop(x2: Float, x1: Float, y2: Float, y1: Float, slop: Float): Boolean {
        return abs(x2 - x1) <= slop && abs(y2 - y1) <= slop
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                tracking = true
                // Returning true when a listener is set claims the gesture, so the later move and
                // up events come here even when super would not take them.
                return super.onTouchEvent(event) || clickListener != null
            }
            MotionEvent.ACTION_MOVE -> {
                // Tracking only goes from true to false here, and only the next down turns it back
                // on.
                if (tracking && !isWithinSlop(event.x, downX, event.y, downY, touchSlop)) {
                    tracking = false
                }
            }
            MotionEvent.ACTION_UP -> {
                if (tracking) {
                    clickListener?.invoke()
                }
                tracking = false
                // Up is always consumed, whether or not the listener ran.
                return true
            }
            MotionEvent.ACTION_CANCEL -> {
                tracking = false
            }
        }
        return super.onTouchEvent(event)
    }
}
