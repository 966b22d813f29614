package unnamed

import java.util.WeakHashMap

/**
 * The home list's adapter is the [TileAdapter]; the screen manager and the screens reach it under
 * these names and through the calls below.
 */
typealias HomeAdapter = TileAdapter
typealias ItemViewHolders = TileAdapter

fun TileAdapter.items(): List<AppItem> = getTiles()

fun TileAdapter.setItems(items: List<AppItem>) = submitList(items)

fun TileAdapter.updateItems(items: List<AppItem>) = updateTiles(items)

fun TileAdapter.reload() = notifyItemsChanged()

fun TileAdapter.updateRange(start: Int, count: Int) = notifyItemRangeChanged(start, count)

fun TileAdapter.notifyItem(position: Int, payload: Int) = notifyItemChanged(position, payload)

fun TileAdapter.refreshItem(position: Int) = notifyItemChanged(position)

fun TileAdapter.moveItem(from: Int, to: Int) = notifyItemMoved(from, to)

fun TileAdapter.onItemMove(from: Int, to: Int) = notifyItemMoved(from, to)

fun TileAdapter.itemInserted(position: Int) = notifyItemInserted(position)

fun TileAdapter.itemRemoved(position: Int) = notifyItemRemoved(position)

fun TileAdapter.itemChanged(position: Int) = notifyItemChanged(position)

fun TileAdapter.itemChanged(position: Int, payload: Int) = notifyItemChanged(position, payload)

/** The screen manager whose screens each adapter shows, see [owner]. */
private val screenManagers = WeakHashMap<TileAdapter, HomeScreenManager>()

/** The adapter shows the screens of [manager]. */
fun TileAdapter.bindManager(manager: HomeScreenManager) {
    screenManagers[this] = manager
}

/** The screen whose items the adapter shows. */
val TileAdapter.owner: Screen?
    get() = screenManagers[this]?.activeScreen()

fun TileAdapter.isBoundTo(screen: Screen) = owner === screen
