package unnamed

/**
 * A list of items the launcher shows and keeps: its items can be added, replaced, removed and
 * updated (an item replaced by a newer one of the same record).
 */
interface ItemFeed {
    val hasItems: Boolean

    fun addItems(newItems: List<ItemInfo2>)

    fun replaceItems(newItems: List<ItemInfo2>)

    fun removeItems(removeItems: List<ItemInfo2>)

    fun updateItems(newItems: List<ItemInfo2>)
}
