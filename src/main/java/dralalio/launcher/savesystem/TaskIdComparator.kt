/*
 * Orders items by ascending itemData.id; ids 3 and 7 compare to -4.
 */
package dralalio.launcher.savesystem

import unnamed.ItemInfo2

internal object TaskIdComparator: Comparator<ItemInfo2> {

    override fun compare(left: ItemInfo2, right: ItemInfo2): Int {
        return left.itemData.id - right.itemData.id
    }

}
