/*
 * Invisible touch target that fires a listener only for taps that stayed within the touch slop.
 * onTouchEvent records the down point and ends tracking once a move passes the slop on either
 * axis. The platform click handling in super then runs the click listener, which checks tracking
 * before it invokes anything.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs

/**
 * Non-drawing view that reports clicks only when the touch did not move beyond the touch slop.
 */
class DismissView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    init {
        setWillNotDraw(true)

        // This default listener reads the property when a click happens, so it does nothing until
        // a listener is set.
        setOnClickListener {
            if (tracking) {
                clickWithoutMovementListener?.invoke()
            }
        }
    }

    var clickWithoutMovementListener: (() -> Unit)? = null
        set(l) {
            // The setter swaps in a click listener that captures the new lambda, and null removes
            // the click listener entirely.
            field = l
            if (l != null) {
                setOnClickListener {
                    if (tracking) l()
                }
            } else {
                setOnClickListener(null)
            }
        }

    /**
     * The slop is an integer here, compared against float distances.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var downX = 0F
    private var downY = 0F
    private var tracking = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                tracking = true
            }
            MotionEvent.ACTION_MOVE -> {
                if (tracking) {
                    // The check is strict, so a move of exactly the slop still counts as a tap.
                    if(abs(event.x - downX) > touchSlop || abs(event.y - downY) > touchSlop) {
                        tracking = false
                    }
                }
            }
        }
        // Super handles up and performs the click while tracking still holds the result of the
        // moves, and tracking is reset only by the next down.
        return super.onTouchEvent(event)
    }
}
