/*
 * Detects a long press on a view by posting a runnable delayed by the system long-press timeout;
 * schedule starts that countdown and cancel removes it and clears the flag. When the runnable
 * fires, it calls the listener, or the view's own long click if there is no listener, and a
 * handled press sets longPressTriggered, which isLongPressed reads.
 */
package dralalio.launcher.util

import android.view.View
import android.view.ViewConfiguration

class LongPressDetector(
    val view: View,
    val listener: View.OnLongClickListener?
) {

    var longPressTriggered = false
        private set
    val isLongPressed: Boolean get() = longPressTriggered
    private var longPressRunnable: LongPressRunnable? = null
    private val longPressTimeout = ViewConfiguration.getLongPressTimeout()

    fun schedule() {
        longPressTriggered = false
        if (longPressRunnable == null) {
            longPressRunnable = LongPressRunnable()
        }
        view.postDelayed(longPressRunnable, longPressTimeout.toLong())
    }

    fun cancel() {
        longPressTriggered = false
        longPressRunnable?.let {
            view.removeCallbacks(it)
            longPressRunnable = null
        }
    }

    inner class LongPressRunnable : Runnable {

        override fun run() {
            // Does nothing if the view has no parent, its window lacks focus, or this press was
            // already handled.
            view.parent ?: return
            if (!view.hasWindowFocus() || longPressTriggered) {
                return
            }
            if (listener?.onLongClick(view) ?: view.performLongClick()) {
                view.isPressed = false
                longPressTriggered = true
            }
        }
    }
}

/** The same detector, under the name its callers import. */
typealias TouchHandler = LongPressDetector
