/*
 * Labels a list item as its name followed by its index, e.g. "Mail (3)".
 */
package dralalio.launcher.util

import unnamed.AbstractIndexed
import unnamed.ItemInfo2 as ListItem
import unnamed.index
import unnamed.name

internal object ItemLabelFormatter : AbstractIndexed<String>(1), (ListItem) -> String {
    override fun invoke(item: ListItem) = "${item.name} (${item.index})"
}
