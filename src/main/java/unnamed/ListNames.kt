package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * The list's rows start a drag through the event hub: [event] (START_DRAG) goes to the home
 * activity with [holder], whose drag controller picks the row up.
 */
fun BatteryRegistry.startDrag(event: Destination, holder: RecyclerView.ViewHolder) = dispatchWithExtra(event, holder)

/** Opens [screen], as [HomeScreenManager.changeScreen] does; [force] opens it even while input is locked. */
fun HomeScreenManager.enqueue(screen: Screen, force: Boolean) = changeScreen(screen, force)
