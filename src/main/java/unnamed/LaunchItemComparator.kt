package unnamed

/**
 * Orders [ItemInfo2] instances by larger spanX first, then larger spanY,
 * then ascending subtitle, then larger sort order.
 */
internal object LaunchItemComparator : Comparator<ItemInfo2> {
    override fun compare(itemA: ItemInfo2, itemB: ItemInfo2): Int {
        val spanXDiff = itemB.spanX - itemA.spanX
        if (spanXDiff != 0) {
            return spanXDiff
        }

        val spanYDiff = itemB.spanY - itemA.spanY
        if (spanYDiff != 0) {
            return spanYDiff
        }

        val subtitleOrder = itemA.subtitle.compareTo(itemB.subtitle)
        if (subtitleOrder != 0) {
            return subtitleOrder
        }

        return itemB.itemData.sortOrder - itemA.itemData.sortOrder
    }
}
