/*
 * Keeps one feed's ordered item list in a plain field and an atomic reference. Each add, replace
 * or remove builds the new list from the current one, stores it, tells installed feeds and
 * dependent feeds, and then writes the list to the database on the IO dispatcher. Feeds built with
 * depth 0 register themselves with the feed manager. Two feeds are equal when their feed types
 * match.
 */
package unnamed

import dralalio.launcher.core.CoreScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicReference

open class FeedData(feedManager: FeedManager, coreScope: CoreScope, feedType: Int, depth: Int, items: List<ItemInfo2> = emptyList()) : LaunchArgs(feedManager, coreScope, feedType, depth), Iterable<ItemInfo2>, ItemFeed {
    private var items: List<ItemInfo2> = items
    /**
     * itemsSnapshot reads this mirror of items. storeItems writes both fields, so every write has
     * to go through it to keep them the same.
     */
    private val itemsRef = AtomicReference(items)

    // Feeds that drop the items newly added to this one
    private var dependents: List<FeedData>? = null

    init {
        if (depth == 0) {
            feedManager.setFeed(this)
        }
    }

    /**
     * Dependents drop the items through removeItems with notify on, so their own installed feeds
     * are told and each dependent saves its own list.
     */
    private fun notifyDependents(newItems: List<ItemInfo2>) {
        dependents?.forEach { it.removeItems(newItems) }
    }

    private fun storeItems(items: List<ItemInfo2>) {
        this.items = items
        itemsRef.set(items)
    }

    override val hasItems: Boolean
        get() = items.isNotEmpty()

    open val isSaveEnabled: Boolean
        get() = true

    /**
     * The list is read before the coroutine starts, so the insert writes the list as it was at
     * call time. Any failure is only logged and never reaches the caller.
     */
    private fun save() {
        if (isSaveEnabled) {
            val currentItems = items
            val description = "Save feed: $this"
            coreScope.launch(Dispatchers.IO) {
                try {
                    coreScope.database.dispatchers.insert(feedType, depth, currentItems.map { it.itemData })
                } catch (e: Exception) {
                    ErrorReporter.logExceptionDetails(e)
                }
            }
        }
    }

    override fun addItems(newItems: List<ItemInfo2>) {
        val oldItems = items
        // Items already in the feed are dropped. For example, old [a,b] plus new [b,c] stores
        // [a,b,c], and only c is reported and passed to dependents. If nothing is new, it returns
        // before save.
        val items = newItems.filter { !oldItems.contains(it) }
        if (items.isEmpty()) {
            return
        }
        for (item in items) {
            item.clearImage()
        }
        storeItems(oldItems + items)
        for (item in items) {
            for (feed in feedManager.installedFeeds()) {
                if (feed.shouldNotify(feedType)) {
                    feed.onItemInserted(feedType, item)
                }
            }
        }
        notifyDependents(items)
        save()
    }

    override fun replaceItems(newItems: List<ItemInfo2>) {
        val oldItems = items
        val itemCopies = ArrayList(newItems)
        for (item in itemCopies) {
            item.clearImage()
        }
        storeItems(itemCopies)
        // Installed feeds hear about a replacement only at depth 0. Dependents are sent the items
        // that were not in the old list at any depth.
        if (depth == 0) {
            for (feed in feedManager.installedFeeds()) {
                if (feed.shouldNotify(feedType)) {
                    feed.onItemsReplaced(feedType, oldItems, itemCopies)
                }
            }
        }
        notifyDependents(itemCopies.filter { !oldItems.contains(it) })
        save()
    }

    fun getFeedTypeName(): String {
        return when (feedType) {
            1 -> "Media"
            2 -> "Imported"
            4 -> "Favorites"
            5 -> "Home widget"
            6 -> "Most used"
            7 -> "Most used blacklist"
            9 -> "Blacklist"
            else -> "feedType: $feedType"
        }
    }

    fun setDependents(dependents: List<FeedData>) {
        this.dependents = dependents
    }

    fun setDependencies(dependents: List<FeedData>) = setDependents(dependents)

    operator fun plusAssign(newItems: List<ItemInfo2>) = addItems(newItems)

    operator fun minusAssign(removeItems: List<ItemInfo2>) = removeItems(removeItems)

    val type: Int
        get() = feedType

    private fun removeItemsInternal(removeItems: List<ItemInfo2>, notify: Boolean) {
        val oldItems = items
        if (oldItems.isEmpty()) {
            return
        }
        // Only items present in the feed are removed. With notify off, installed feeds are not
        // told, but the list is still saved. Dependents are never told of removals.
        val items = removeItems.filter { oldItems.contains(it) }
        if (items.isEmpty()) {
            return
        }
        for (item in items) {
            item.clearImage()
        }
        // The remaining items keep their order. For example, old [a,b,c] minus [b] gives [a,c].
        val tmp = ArrayList<ItemInfo2>()
        for (item in oldItems) {
            if (!items.contains(item)) {
                tmp.add(item)
            }
        }
        storeItems(tmp)
        if (notify) {
            for (item in items) {
                for (feed in feedManager.installedFeeds()) {
                    if (feed.shouldNotify(feedType)) {
                        feed.onItemRemoved(feedType, item)
                    }
                }
            }
        }
        save()
    }

    override fun removeItems(removeItems: List<ItemInfo2>) {
        removeItemsInternal(removeItems, true)
    }

    /** Puts each of [newItems] in the place of the item of the same record. */
    override fun updateItems(newItems: List<ItemInfo2>) {
        val oldItems = items
        // When nothing matches, it returns. Otherwise the list is swapped in memory only, with no
        // image clearing, notification or save.
        if (newItems.none { oldItems.contains(it) }) {
            return
        }
        storeItems(oldItems.map { old -> newItems.firstOrNull { it == old } ?: old })
    }

    open fun removeItemsSilently(removeItems: List<ItemInfo2>) {
        removeItemsInternal(removeItems, false)
    }

    val itemsSnapshot: List<ItemInfo2>
        get() = itemsRef.get() ?: emptyList()

    fun copyItems(): List<ItemInfo2> = ArrayList(items)

    fun setItems(items: List<ItemInfo2>) {
        storeItems(items)
    }

    val itemList: List<ItemInfo2>
        get() = items

    /**
     * Items and depth are ignored, so two feeds of the same type count as equal.
     */
    override fun equals(other: Any?): Boolean = other is FeedData && other.feedType == feedType

    override fun hashCode(): Int = feedType

    override fun iterator(): Iterator<ItemInfo2> = items.iterator()

    override fun toString(): String = "${getFeedTypeName()}: $items"

    fun containsItem(item: ItemInfo2): Boolean = items.contains(item)

    fun indexOfItem(item: ItemInfo2): Int = items.indexOf(item)

}

typealias Feed = FeedData

typealias BaseFeed = FeedData
