package unnamed

/**
 * Follows the feeds of a [FeedManager]: the items added to, replaced in and removed from the feeds
 * whose types it follows ([shouldNotify]), and the items the save system added, rewrote and removed.
 * A listener overrides the events it follows; the others do nothing.
 */
interface FeedListener {
    /** Whether the listener follows the feed of [feedType]. */
    fun shouldNotify(feedType: Int): Boolean = false

    fun onItemAdded(feedType: Int, item: ItemInfo2) {}

    fun onItemsReplaced(feedType: Int, oldItems: List<ItemInfo2>, newItems: List<ItemInfo2>) {}

    fun onItemsRemoved(feedType: Int, item: ItemInfo2) {}

    fun onEntitiesChanged(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) {}
}

/** A [FeedListener] of the feeds of the given [types]. */
abstract class ItemTypeListener(private val types: Array<Int>) : FeedListener {
    override fun shouldNotify(feedType: Int): Boolean = feedType in types
}

/** A [FeedListener] of the save system's changes only. */
abstract class PartitionedListener : FeedListener {
    abstract fun onEntitiesPartitioned(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>)

    override fun onEntitiesChanged(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) =
        onEntitiesPartitioned(added, updated, removed)
}
