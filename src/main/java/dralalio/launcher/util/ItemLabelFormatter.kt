package dralalio.launcher.util

import unnamed.AbstractIndexed
import unnamed.ListItem

internal object ItemLabelFormatter : AbstractIndexed<String>(1), (ListItem) -> String {
    override fun invoke(item: ListItem) = "${item.name} (${item.index})"
}
