/*
 * Turns a drag that continues past a list's overscroll into status bar gestures: dragging down
 * peeks the status bar, dragging back up hides it, and a fast downward release expands the
 * notification panel. Tracking is armed by beginTracking only after a move has been seen in the
 * current gesture, and ACTION_UP or ACTION_CANCEL disarms it and releases the velocity tracker.
 */
package unnamed

import dralalio.launcher.core.getHomeActivity
import dralalio.launcher.core.getContext
import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.ScrollbarView
import dralalio.launcher.util.LauncherUtil

class OverscrollListener(private val launcher: AppComponent, private val scrollbar: ScrollbarView) : View.OnTouchListener {

    private val context: Context = launcher.getContext()
    /**
     * Fifteen times the platform minimum fling speed, in pixels per second.
     */
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity * 15
    private val peekThreshold = context.resources.getDimension(R.dimen.gesture_peek_status_bar_threshold)
    private var velocityTracker: VelocityTracker? = null
    private var isTracking = false
    private var isFirstMove = false
    private var isPeeking = false
    private var moved = false
    private var consumed = false
    private var startY = 0f

    fun beginTracking(consumed: Boolean) {
        // Arms only once per gesture, when the caller reports consumption and a move already
        // happened.
        if (velocityTracker == null && consumed && moved) {
            velocityTracker = VelocityTracker.obtain()
            isFirstMove = true
            isPeeking = false
            isTracking = true
        }
    }

    /** The list was scrolled past its end; see [beginTracking]. */
    fun onOverscroll(consumed: Boolean) = beginTracking(consumed)

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_MOVE -> {
                if (consumed) {
                    return true
                }
                moved = true
                if (isTracking) {
                    // Dragging down past the threshold peeks the status bar, dragging back up hides it again
                    if (isFirstMove) {
                        isFirstMove = false
                        // The first tracked move puts the baseline one threshold below the finger.
                        // With y = 200 and a threshold of 50, startY is 250. A move to 260 peeks
                        // and sets startY to 210, and a move above 210 hides again.
                        startY = event.y + peekThreshold
                    } else if (isPeeking) {
                        if (event.y < startY) {
                            ActionDispatcher.handleEvent(launcher.getHomeActivity(), ActionType.HIDE_STATUSBAR)
                            startY = event.y + peekThreshold
                            isPeeking = false
                        }
                    } else if (event.y > startY) {
                        ActionDispatcher.handleEvent(launcher.getHomeActivity(), ActionType.PEEK_STATUSBAR)
                        startY = event.y - peekThreshold
                        isPeeking = true
                    }
                }
                // Samples are added only while a tracker exists, that is, between arming and
                // release.
                velocityTracker?.addMovement(event)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                scrollbar.animateOverscroll(0f)
                moved = false
                isFirstMove = false
                isTracking = false

                velocityTracker?.let { velocityTracker ->
                    velocityTracker.computeCurrentVelocity(1000)
                    if (velocityTracker.getYVelocity(event.getPointerId(event.actionIndex)) > minFlingVelocity) {
                        LauncherUtil.expandNotificationPanel(context)
                    }
                    velocityTracker.clear()
                    velocityTracker.recycle()
                }
                // Clearing the reference lets the next beginTracking obtain a fresh tracker.
                velocityTracker = null
            }
        }
        return consumed
    }
}
