/*
 * Keeps a formatted battery percentage current by listening for battery-change broadcasts and
 * telling the callback when the level moves. Construction joins the dispatcher's listeners and
 * registers the broadcast receiver. onRemoved drops only the broadcast registration, and the next
 * time tick restores it. dispose ends both.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import kotlin.math.roundToInt

class BatteryReceiver(
    private val callback: UpdateCallback,
    private val registry: ActionDispatcher,
    private val context: Context
) : BroadcastReceiver(), HomeSearchController.TickListener {

    data class BatteryStatus(val percentage: String)

    private val filter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)

    var status: BatteryStatus? = null
        private set

    /**
     * Starts at -1 so the first broadcast always fills status; later broadcasts with an unchanged
     * level are skipped even if other extras differ.
     */
    private var lastLevel: Int = -1
    /**
     * Makes repeated register and unregister calls no-ops, since Android throws when
     * unregisterReceiver is given a receiver that is not registered.
     */
    private var isRegistered = false

    init {
        registry.addListener(this)
        register()
    }

    private fun register() {
        if (!isRegistered) {
            context.registerReceiver(this, filter)
            isRegistered = true
        }
    }

    private fun unregister() {
        if (isRegistered) {
            context.unregisterReceiver(this)
            isRegistered = false
        }
    }

    fun dispose() {
        registry.removeListener(this)
        unregister()
    }

    override fun onRemoved() {
        unregister()
    }

    override fun onReceive(context: Context?, intent: Intent) {
        updateFromIntent(intent, notify = true)
    }

    // Registers again if the receiver was unregistered by onRemoved.
    override fun onTimeChanged(time: Long) {
        register()
    }

    private fun updateFromIntent(intent: Intent, notify: Boolean) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        if (level == lastLevel) return
        lastLevel = level

        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        // Scales by the reported maximum, e.g. level 45 with scale 50 gives 90, stored as "90%".
        val pct = percentOf(level.toFloat() * 100f / scale)
        status = BatteryStatus(percentage = "$pct%")

        if (notify) callback.onUpdate()
    }
}

/** A percentage rounded to a whole number. */
private fun percentOf(value: Float): Int = value.roundToInt()
