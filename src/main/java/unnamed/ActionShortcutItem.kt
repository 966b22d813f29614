package unnamed

import android.view.View
import dralalio.launcher.core.AppComponent

/**
 * A shortcut of the actions panel's item, listed below its notifications in the order the table gives.
 */
class ActionShortcutItem(appComponent: AppComponent, shortcut: ShortcutItem, private val index: Int) :
    BaseScrollbarItem(appComponent, 9, shortcut), SortableItem {

    override val sortIndex: Int get() = 1

    override val sortKey: Int get() = index

    override fun onClick(holder: TileViewHolder, view: View) {
        itemInfo.open(appComponent, view, this)
    }
}

/** The row of the panel for the shortcut [record], the [index]th of its item. */
fun ShortcutItem(launcher: AppComponent, record: ResourceRecord, index: Int): AppItem =
    ActionShortcutItem(launcher, ShortcutItem(launcher, record), index)
