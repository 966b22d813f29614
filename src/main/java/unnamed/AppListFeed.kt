package unnamed

/**
 * The feed of the home widget: at most one item, the one selected for the home screen (a widget or
 * an app). Its listeners hear when the selection changes.
 */
class AppListFeed(feedManager: FeedManager, coreScope: dralalio.launcher.core.CoreScope, feedType: Int, depth: Int) :
    FeedData(feedManager, coreScope, feedType, depth) {

    interface Listener {
        fun onItemChanged(type: Int, oldItem: ItemInfo2?, newItem: ItemInfo2?) {
            if (newItem != null) onItemReplaced(type, oldItem, newItem)
        }

        /** The selection was replaced by [newItem] (widgets: WidgetManager drops the old item's rows). */
        fun onItemReplaced(position: Int, oldItem: ItemInfo2?, newItem: ItemInfo2) {}
    }

    private val listeners = ArrayList<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun getCurrentItem(): ItemInfo2? = itemList.firstOrNull()

    val currentItem: ItemInfo2?
        @JvmName("currentItemOf") get() = getCurrentItem()

    /** The selection read at start, before anyone listens. */
    fun setInitialItem(item: ItemInfo2) {
        setItems(listOf(item))
    }

    /** Selects [item], or nothing, and tells the listeners. */
    fun setSelectedItem(item: ItemInfo2?) {
        val oldItem = getCurrentItem()
        if (oldItem == item) {
            return
        }
        replaceItems(listOfNotNull(item))
        for (listener in ArrayList(listeners)) {
            listener.onItemChanged(feedType, oldItem, item)
        }
    }

    fun setFeed(item: ItemInfo2?) = setSelectedItem(item)

    // CompleteAddWidget selects the widget it made
    fun addEntity(cell: WidgetCell) = setSelectedItem(cell)

    /** Drops the selection when it is among [removed]. */
    fun removeSelected(removed: List<ItemInfo2>) {
        val current = getCurrentItem() ?: return
        if (removed.contains(current)) {
            setSelectedItem(null)
        }
    }
}
