package dralalio.launcher.util

import java.util.Comparator
import unnamed.ItemInfo2 as ListItem
import unnamed.index

// Orders items by index, highest first.
class ItemOrderComparator<T> : Comparator<T> {
    override fun compare(first: T, second: T) = (second as ListItem).index compareTo (first as ListItem).index
}
