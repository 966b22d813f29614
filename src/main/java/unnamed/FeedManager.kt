/*
 * Holds a table of feeds indexed by type and links a fixed set of feeds through their
 * dependencies. On construction it groups the snapshot's widget items by index and hands each
 * group to the feed in the matching slot. It then registers itself with the save system, so entity
 * changes reach onEntitiesChanged. That method strips removed items from every feed and then tells
 * each listener. onAppListChanged reloads the app list off the main thread and reports the whole
 * list as updated.
 */
package unnamed

import dralalio.launcher.core.CoreScope
import dralalio.launcher.core.DataSnapshot
import dralalio.launcher.savesystem.EntityListConsumer
import dralalio.launcher.savesystem.SaveSystem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedManager(
    coroutineScope: CoreScope,
    sv: SaveSystem,
    snap: DataSnapshot
) : EntityListConsumer {
    val scope: CoreScope = coroutineScope
    val store: SaveSystem = sv

    val saveStore: SaveSystem
        get() = store

    /**
     * Slot i holds the feed whose type is i, because setFeed writes at feed.type; a type outside
     * 0..11 throws ArrayIndexOutOfBoundsException.
     */
    val feeds: Array<Feed?> = arrayOfNulls(12)
    val sourceFeed = CachedSortedSaveAdapter(this, store, scope)
    val favoritesFeed = Feed(this, scope, 6, 0)
    val recentFeed = Feed(this, scope, 1, 0)
    val popularFeed = Feed(this, scope, 4, 0)
    val installedFeed = Feed(this, scope, 7, 0)

    val appListFeed = AppListFeed(this, scope, 5, 0)

    val listeners: MutableList<FeedListener> = ArrayList()
    fun addListener(listener: FeedListener) {
        listeners.add(listener)
    }
    fun removeListener(listener: FeedListener) {
        listeners.remove(listener)
    }
    fun setFeed(feed: Feed) {
        feeds[feed.type] = feed
    }

    /** The listeners the feeds tell of their item changes. */
    fun installedFeeds(): List<FeedListener> = listeners

    init {
        // Link dependencies
        recentFeed.setDependencies(listOf(installedFeed, sourceFeed))
        popularFeed.setDependencies(listOf(recentFeed, installedFeed))
        installedFeed.setDependencies(listOf(recentFeed, popularFeed, sourceFeed))
        sourceFeed.setDependencies(mutableListOf(favoritesFeed))

        appListFeed.addListener(object : AppListFeed.Listener {
            override fun onItemChanged(type: Int, oldWidget: ItemInfo?, newWidget: ItemInfo?) {
                // A change of another type, or an item that is not a WidgetCell, throws
                // IllegalArgumentException.
                require(type == 5 && (newWidget == null || newWidget is WidgetCell))
                scope.analytics.onWidgetUpdated(newWidget as WidgetCell?)
            }
        })

        // Map widgets to items
        val widgetItems = Array(12) { null as MutableList<ItemInfo>? }
        snap.widgets.forEach { widget ->
            if (widget.index < 12) {
                store.findItemForRecord(widget.record)?.let {
                    // The first item at an index creates its list and later ones append, so two
                    // widgets at index 3 give one list of two items in snapshot order.
                    widgetItems[widget.index]?.add(it)
                        ?: ArrayList<ItemInfo>().also { widgetItems[widget.index] = it }.add(it)
                }
            }
        }
        for ((i, list) in widgetItems.withIndex()) {
            list?.let {
                // Groups whose slot holds no feed are passed over.
                feeds[i]?.setItems(list)
            }
        }

        widgetItems[5]?.also {
            // Index 5 is the type the app-list feed was built with, and only the first item of
            // that group becomes its initial item.
            appListFeed.setInitialItem(it.first())
        }

        // Registered last, so save-system callbacks come only after the feeds are filled.
        store.addListener(this)
    }

    /** The apps' ranks changed: the lists show them anew. */
    fun notifyChanged() = onAppListChanged()

    // the smart sort switch sorts the lists anew
    fun smartSort() = onAppListChanged()

    fun onAppListChanged() {
        scope.launch {
            // The refresh and the read run on the IO dispatcher, and the list comes back to the
            // scope's context before listeners see it.
            val appList = withContext(Dispatchers.IO) {
                store.refreshAppList()
                store.appList
            }
            onEntitiesChanged(emptyList(), appList, emptyList())
        }
    }

    fun onEntitiesChanged(added: List<ItemInfo>, updated: List<ItemInfo>, removed: List<ItemInfo>) {
        // The selection is cleared too, so the app-list feed cannot keep a removed item selected.
        if (removed.isNotEmpty()) {
            for (feed in feeds) {
                feed?.removeItems(removed)
            }
            appListFeed.removeItems(removed)
            appListFeed.removeSelected(removed)
        }
        for (listener in listeners) {
            listener.onFeedChanged(added, updated, removed)
        }
    }

    override fun onEntitiesPartitioned(added: List<ItemInfo>, updated: List<ItemInfo>, removed: List<ItemInfo>) =
        onEntitiesChanged(added, updated, removed)

    fun onWidgetRemoved(widget: WidgetCell) {
        appListFeed.setSelectedItem(null)
    }

    fun createFeedFor(item: ItemInfo): Feed? {
        val record = item.itemData
        // Only records of type 0 or 2 get a feed of their own
        if (record.type != 0 && record.type != 2) {
            return null
        }
        val records = scope.database.recordDao.findRecords(record.id, 1)
        return Feed(this, scope, record.id, 1, store.loadItems(records))
    }
}
