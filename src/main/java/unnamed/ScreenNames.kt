package unnamed

import android.view.View
import dralalio.launcher.core.AppManager
import dralalio.launcher.notification.NotificationDotsController
import dralalio.launcher.savesystem.SaveSystem

/*
 * The names the screens use for the parts of the graph they read: the feeds of the FeedManager,
 * the save system, the keyboard, the analytics and the notification dots.
 */

/** The favourites, as the edit screen writes their order back. */
fun FeedManager.infoTracker(): FeedData = settings

fun FeedData.entries(): List<ItemInfo2> = itemList

fun FeedData.isTracked(item: ItemInfo2) = containsItem(item)

/** The feed holds [items] from now on. */
fun FeedData.update(items: List<ItemInfo2>) = replaceItems(items)

/** Adds [item] to the feed unless it holds it already. */
fun FeedData.upsertItem(item: ItemInfo2) = addItems(listOf(item))

/** The ids of the feed's items. */
fun FeedData.getItems(): List<Int> = itemList.map { it.itemData.id }

/** The ids of the apps installed in the last three days, which the search suggests. */
fun AppManager.getItems(): List<Int> = getRecentlyUsedIds()

/** All apps and the blacklist (the feed of type 9) of the search and the list of all apps. */
fun FeedManager.getSourceFeed(): CachedSortedSaveAdapter = sourceFeed

fun FeedManager.getHomeItems(): CachedSortedSaveAdapter = sourceFeed

/** The apps that are not in the blacklist, sorted. */
fun CachedSortedSaveAdapter.getEntries(): List<ItemInfo2> = getSortedSaves().filter { !containsItem(it) }

fun CachedSortedSaveAdapter.getAllItems(): List<ItemInfo2> = getEntries()

/** The apps of the blacklist. */
fun CachedSortedSaveAdapter.getHiddenEntries(): List<ItemInfo2> = itemList

/** The apps the home screen shows: the favourites and the most used apps. */
fun CachedSortedSaveAdapter.getDisplayedEntries(): List<ItemInfo2> =
    feedManager.settings.itemList + feedManager.pinnedState.itemList

/** The app of the id [id]. */
fun SaveSystem.getShortcut(id: Int) = getSlot(id)

/** All items of the save system. */
fun SaveSystem.getItems(): List<ItemInfo2> = getAllItems()

/** The keyboard of the search field: shown while the search takes input. */
fun KeyboardController.setImageLoaded(shown: Boolean) = setEnabled(shown)

/** A search that was made, for the analytics. */
fun EventLogger.push(query: String) = logSearch(query)

/** The row of an app as a list shows it: with the notification shown in its place, if any. */
fun NotificationDotsController.applyNotification(row: BaseScrollbarItem): BaseScrollbarItem = wrapMediaSession(row)

/*
 * What the screen manager asks of the rows of its list.
 */

/** A row of an item that the user checks or not. */
interface CheckableInfoItem {
    fun isChecked(): Boolean
    fun boundInfo(): ItemInfo
}

/** A row of an item: the item it shows, see [PreviewProvider]. */
typealias InfoHSIInterface = PreviewProvider

fun PreviewProvider.info(): ItemInfo2 = getPreviewSource()

/** A row that does its action itself when opened, as on a click of [view]. */
interface ViewHolderItem {
    fun bindView(view: View?)
}

/** A row that is selected or not. */
interface SelectableItem {
    fun isSelected(): Boolean
}

/** A row that shows an item of its own and is made anew when the item changes. */
interface InfoRowItem {
    fun rowInfo(): ItemInfo
    fun invalidate()
}

/** The media apps, the feed of type 1, as the media screen edits them. */
val FeedManager.homeState: MediaApps get() = MediaApps(recentFeed)

/** The feed of the media apps as the media screen edits it: the apps chosen replace its items, saved and told. */
class MediaApps(private val feed: FeedData) {
    val launcher: List<ItemInfo2> get() = feed.itemList

    fun setItems(items: List<ItemInfo2>) = feed.replaceItems(items)
}
