package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * The list's rows start a drag through the event hub: [event] (START_DRAG) goes to the home
 * activity with [holder], whose drag controller picks the row up.
 */
fun BatteryRegistry.startDrag(event: Destination, holder: RecyclerView.ViewHolder) = dispatchWithExtra(event, holder)

/** The rows [start] to [start] + [count] changed; see [HomeScreenManager.notifyRangeChanged]. */
fun HomeScreenManager.notifyItemRangeChanged(start: Int, count: Int) = notifyRangeChanged(start, count)
