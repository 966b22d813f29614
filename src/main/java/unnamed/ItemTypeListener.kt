package unnamed

/**
 * A [FeedListener] that follows the feeds of [types]. Each change comes to one open call, under
 * the names its subclasses override; a change of a feed that no subclass takes ends in
 * [onItemChanged] with the feed's type, a change of the app list in [applyItemDiff].
 */
abstract class ItemTypeListener(private val types: Array<Int>) : FeedListener {

    override fun isRemovable(index: Int) = types.contains(index)

    override fun onItemInserted(index: Int, item: ItemInfo) = onItemChanged(index)

    override fun onItemUpdated(index: Int, item: ItemInfo) = onItemRemovedAt(index, item)

    /** [removedItem] was removed from the feed of type [index]. */
    open fun onItemRemovedAt(index: Int, removedItem: ItemInfo) = onItemChanged(index)

    override fun onItemsUpdated(index: Int, oldItems: List<ItemInfo>, newItems: List<ItemInfo>) =
        onItemsMoved(index, oldItems, newItems)

    /** The items of the feed of type [index] were replaced, or put in another order. */
    open fun onItemsMoved(index: Int, oldItems: List<ItemInfo>, newItems: List<ItemInfo>) = onItemChanged(index)

    /** The feed of type [index] changed. */
    open fun onItemChanged(index: Int) {}

    override fun onFeedChanged(added: List<ItemInfo>, updated: List<ItemInfo>, removed: List<ItemInfo>) =
        onItemsChanged(added, updated, removed)

    /** Items of the app list were added, updated or removed. */
    open fun onItemsChanged(added: List<ItemInfo>, updated: List<ItemInfo>, removed: List<ItemInfo>) =
        onDataChanged(added, updated, removed)

    open fun onDataChanged(added: List<ItemInfo>, updated: List<ItemInfo>, removed: List<ItemInfo>) =
        onListsUpdated(added, updated, removed)

    open fun onListsUpdated(added: List<ItemInfo>, updated: List<ItemInfo>, removed: List<ItemInfo>) =
        onListsChanged(added, updated, removed)

    open fun onListsChanged(added: List<ItemInfo>, updated: List<ItemInfo>, removed: List<ItemInfo>) =
        applyItemDiff(added, updated, removed)

    open fun applyItemDiff(added: List<out ItemInfo2>?, updated: List<out ItemInfo2>?, removed: List<out ItemInfo2>?) {}
}
