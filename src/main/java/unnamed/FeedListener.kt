package unnamed

/**
 * Told by the [FeedManager] when the items of its feeds change: an item added to or removed from a
 * feed, the items of a feed replaced, and items of the app list added, updated or removed. The
 * calls for one feed reach only the listeners that follow its type ([isRemovable]).
 *
 * The feeds call the names on the left, the listeners override those on the right:
 * [shouldNotify] [isRemovable], [onItemAdded] [onItemInserted], [onItemsRemoved] [onItemUpdated],
 * [onItemsReplaced] [onItemsUpdated], [onEntitiesChanged] [onFeedChanged].
 */
interface FeedListener {

    /** Whether the listener follows the feed of type [index]. */
    fun isRemovable(index: Int): Boolean

    /** [item] was added to the feed of type [index]. */
    fun onItemInserted(index: Int, item: ItemInfo)

    /** [item] was removed from the feed of type [index]. */
    fun onItemUpdated(index: Int, item: ItemInfo)

    /** The items of the feed of type [index] were replaced: [oldItems] by [newItems]. */
    fun onItemsUpdated(index: Int, oldItems: List<ItemInfo>, newItems: List<ItemInfo>)

    /** Items of the app list were [added], [updated] or [removed]. */
    fun onFeedChanged(added: List<ItemInfo>, updated: List<ItemInfo>, removed: List<ItemInfo>)

    fun shouldNotify(type: Int): Boolean = isRemovable(type)

    fun onItemAdded(type: Int, item: ItemInfo) = onItemInserted(type, item)

    fun onItemsRemoved(type: Int, item: ItemInfo) = onItemUpdated(type, item)

    fun onItemsReplaced(type: Int, oldItems: List<ItemInfo>, newItems: List<ItemInfo>) =
        onItemsUpdated(type, oldItems, newItems)

    fun onEntitiesChanged(added: List<ItemInfo>, updated: List<ItemInfo>, removed: List<ItemInfo>) =
        onFeedChanged(added, updated, removed)
}
