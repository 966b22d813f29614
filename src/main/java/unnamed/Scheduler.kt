package unnamed

import android.os.Handler
import android.os.Looper

/**
 * Tells its [HomeSearchController.TickListener]s the time once a minute, on the minute, once
 * [schedule] has started it.
 */
class Scheduler {

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = ArrayList<HomeSearchController.TickListener>()
    private val tick = Runnable { onTick() }

    fun addListener(listener: HomeSearchController.TickListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: HomeSearchController.TickListener) {
        if (listeners.remove(listener)) {
            listener.onRemoved()
        }
    }

    /** Posts the next tick for the start of the next minute, replacing one already posted. */
    fun schedule() {
        handler.removeCallbacks(tick)
        val now = System.currentTimeMillis()
        handler.postDelayed(tick, MINUTE - now % MINUTE)
    }

    private fun onTick() {
        val now = System.currentTimeMillis()
        // A copy, as listeners may remove themselves while told
        for (listener in ArrayList(listeners)) {
            listener.onTimeChanged(now)
        }
        schedule()
    }

    private companion object {
        const val MINUTE = 60_000L
    }
}
