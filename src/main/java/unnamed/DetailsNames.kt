package unnamed

import android.os.Process
import android.os.UserHandle
import dralalio.launcher.scrollbar.ScrollbarModel
import dralalio.launcher.widget.WidgetManager

// The names the details' dialogs call on parts other areas own.

/** The fill-screen switch writes the current widget's margin mode (1 = fill screen, 0 = margins). */
fun WidgetManager.setFillScreen(marginMode: Int) = updateHomeWidgetAlignment(marginMode)

/** A dialog opening over the list: a running scroll of the list stops where it is. */
fun ScrollbarModel.attach() {
    cancelRecyclerScroll()
    cancelScroll()
}

/** The resize dialog keeps a widget's new height within the widget's resize bounds. */
fun WidgetCell.clampHeight(height: Int) = clampResizeHeight(height)

/** The details' tiles add the selected item to a feed, or take it out. */
operator fun FeedData.plusAssign(item: ItemInfo2) = plusAssign(listOf(item))

operator fun FeedData.minusAssign(item: ItemInfo2) = minusAssign(listOf(item))

/** A key without a user stands for the launcher's own user. */
fun UserHandleCache.getTimestamp(user: UserHandle?) = getTimestamp(user ?: Process.myUserHandle())

/** The type of an item as the media page reads it: an app's from its row (10 a media app), -1 for other items. */
val ItemInfo2.itemType: Long get() = if (this is ShortcutInfo2) itemType else -1L

/** The rank of an app (the media page ranks only apps). */
val ItemInfo2.rank: Int get() = (this as ShortcutInfo2).rank
