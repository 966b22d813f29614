package unnamed

/**
 * Follows the feeds of a [FeedManager]: the items inserted into, removed from ([onItemRemoved]) and
 * replaced in the feeds whose types it follows ([shouldNotify]), and the items the save system added,
 * rewrote and removed ([onFeedChanged]). A listener overrides the events it follows; the others do
 * nothing.
 */
interface FeedListener {
    /** Whether the listener follows the items of the feed of [feedType]. */
    fun shouldNotify(feedType: Int): Boolean = false

    fun onItemInserted(feedType: Int, item: ItemInfo2) {}

    /** [item] left the feed of [feedType]. */
    fun onItemRemoved(feedType: Int, item: ItemInfo2) {}

    fun onItemsReplaced(feedType: Int, oldItems: List<ItemInfo2>, newItems: List<ItemInfo2>) {}

    fun onFeedChanged(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) {}
}

/** A [FeedListener] of the feeds of the given [types]. */
abstract class ItemTypeListener(private val types: Array<Int>) : FeedListener {
    override fun shouldNotify(feedType: Int): Boolean = feedType in types

    /** The save system added, rewrote and removed these items; see [onFeedChanged]. */
    open fun onDataChanged(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) {}

    override fun onFeedChanged(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) =
        onDataChanged(added, updated, removed)
}

/** A [FeedListener] of the save system's changes only. */
abstract class PartitionedListener : FeedListener {
    abstract fun onEntitiesPartitioned(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>)

    override fun onFeedChanged(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) =
        onEntitiesPartitioned(added, updated, removed)
}
