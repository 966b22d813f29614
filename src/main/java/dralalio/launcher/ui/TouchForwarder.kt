/*
 * Passes every touch event on a view to a gesture detector without consuming it.
 */
package dralalio.launcher.ui

import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

internal class TouchForwarder(
    private val sink: GestureDetectorCompat
) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        sink.onTouchEvent(event)
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false
    }
}
