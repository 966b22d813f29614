package unnamed

import dralalio.launcher.savesystem.sql.PackedIntPair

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

// The item's getters under the property names the comparator reads (as members they would clash with
// the getters)
private val ItemInfo2.spanX: Int get() = getSpanX()
private val ItemInfo2.spanY: Int get() = getSpanY()
private val ItemInfo2.subtitle: String get() = getSubtitle()

/** The order of items of the same size and subtitle: their key, as [ItemInfo2]'s smart sort has it. */
private val PackedIntPair.sortOrder: Int get() = x
