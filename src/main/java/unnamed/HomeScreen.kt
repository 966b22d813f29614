/*
 * Keeps the home screen's rows in one list ordered by ItemOrderComparator. The rows are entries
 * resolved from three pages, plus a clock row, an optional temp row and an optional media session
 * card. The init block registers the screen with its feeds, clock, updater and preferences, then
 * builds the rows; the initialized flag makes feed callbacks that arrive before then return early.
 * Each feed callback gathers the affected ItemInfo2 values into a UniqueList and upserts them one
 * by one. An upsert inserts, replaces, moves or removes a row, located by binary search, and
 * reports the change to the listener or adapter only while the screen is visible. After each batch
 * the most-used explanation prompt is updated through promptScheduler.
 */
package unnamed

import android.content.SharedPreferences
import dralalio.launcher.R
import dralalio.launcher.imported.ClockWidget
import dralalio.launcher.core.AppComponent
import dralalio.launcher.notification.NotificationDotsController
import dralalio.launcher.notification.NotificationItem
import dralalio.launcher.util.AssistLauncher
import dralalio.launcher.util.Entry
import dralalio.launcher.util.FavoritesLayoutMetrics
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.PromptScheduler
import dralalio.launcher.util.TintedIcon
import dralalio.launcher.util.UniqueList
import java.util.Collections
import unnamed.PurchaseModel as ProductFetcher

/**
 * Hands ScreenType.HOME and a fixed int array to Section. It listens for clock updates, app list
 * feed changes, search, preference changes, product state changes and purchase events.
 */
class HomeScreen(appComponent: AppComponent, private val listener: ItemViewHolders?) : Section(appComponent, ScreenType.HOME, arrayOf(
    4, 6, 9, 1, 7), null),
    ClockWidget.UpdateListener, AppListFeed.Listener, UpdateCallback.SearchListener,
    SharedPreferences.OnSharedPreferenceChangeListener, ProductFetcher.StateListener, ProductFetcher.PurchaseListener {

    /**
     * Sorts rows by sortOrder and breaks ties by priority. Both arguments must be
     * ItemCountProvider, or the cast throws ClassCastException. Example: sortOrder 3 against 5
     * gives -2, so the first row comes first; equal sortOrder with priorities 2 and 7 gives -5.
     */
    class ItemOrderComparator : Comparator<Placement> {
        override fun compare(first: Placement, second: Placement): Int {
            val k = (first as ItemCountProvider).sortOrder
            val k1 = (second as ItemCountProvider).sortOrder
            val i = k - k1
            return if (i == 0) first.priority - second.priority else i
        }
    }

    private val widgetPage: WidgetPage = WidgetPage(appComponent, this)
    val mostUsedManager = MostUsedPage(appComponent, this)
    private val appList: HeadsetMediaController = HeadsetMediaController(appComponent, this)
    val promptScheduler: PromptScheduler = PromptScheduler(appComponent, this)
    private val widgetInfoSource: NotificationDotsController = appComponent.notificationManager
    /**
     * The order of this list matters: loadItems and findHomeInfo ask the pages in this order, so
     * when two pages resolve the same info, appList wins over widgetPage, and widgetPage wins over
     * mostUsedManager.
     */
    private val integrationSection: List<Page> = listOf<Page>(
        appList, widgetPage, mostUsedManager)
    private var clockItem: ClockItem? = null
    private var notificationItem: MediaSessionCard? = null
    /**
     * Read once at construction. onSwapStateChangedPrivate flips it, writes it back and rebuilds
     * the clock row with the new value.
     */
    private var swapClockWithWidget = appComponent.preferences.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)
    private val itemOrder = ItemOrderComparator()
    private var googleNow: TintedIcon? = null
    private var tempItem: TempItem? = null
    private var hideLabels = false
    /**
     * Stays false until loadItems has run in init, so upsertItem and the feed callbacks do nothing
     * before that point.
     */
    private var initialized = false

    /**
     * Gives null when the Google button preference is off or the drawable cannot be loaded.
     * Otherwise every read wraps the drawable in a new TintedIcon.
     */
    private val googleNowKey: TintedIcon?
        get() {
            if (!appComponent.preferences.getBoolean("dralalio.launcher.key.GOOGLE_BUTTON", false)) return null
            val icon = appComponent.context.getDrawable(R.drawable.ic_google) ?: return null
            return TintedIcon(icon)
        }

    /**
     * The hide-labels flag is read before loadItems, so new rows get setHideLabels(true). The two
     * listeners are added before loadItems, and initialized is set only after it, so callbacks
     * fired while the list is being built are ignored.
     */
    init {
        googleNow = googleNowKey
        // With false this only reads the preference and leaves the still-empty row list alone.
        refreshHideLabels(false)
        appComponent.shortcutManager.addListener(this)
        appComponent.saveManager.appListFeed.addListener(this)
        attach()
        loadItems()
        initialized = true
        refreshDrawer()
        appComponent.clock.addListener(this)
        appComponent.updater.addListener(this as ProductFetcher.PurchaseListener)
        appComponent.updater.addListener(this, false)
        appComponent.preferences.registerOnSharedPreferenceChangeListener(this)
        updateLayoutPadding()
        appList.refresh()
    }

    /**
     * Rebuilds the list from scratch. For each page in order, an info is added unless a HomeInfo
     * with an equal key was already in the list before that page started. Page rows are appended
     * at the end in page and info order. The temp row and clock row are then placed by binary
     * search.
     */
    private fun loadItems() {
        setItems(ArrayList())
        for (page in integrationSection) {
            // only entries present before this page was processed are checked for duplicates
            val size = items.size
            for (info in page.items) {
                var index = 0
                while (index < size) {
                    val item = items[index]
                    if (item is HomeInfo && item.key == info) {
                        break
                    }
                    ++index
                }
                // Reaching index != size means an equal key was found in the checked range, so the
                // info is skipped.
                if (index != size) continue
                val found = page.findInfo(info) ?: continue
                // The cast throws if the entry returned for the found value is not a HomeInfo.
                val homeInfo = widgetInfoSource.getEntry(found) as HomeInfo
                if (hideLabels) {
                    homeInfo.setHideLabels(true)
                }
                items.add(homeInfo)
            }
        }
        setTempItem(appComponent.saveManager.appListFeed.primaryEntry)
        rebuildClockItem()
    }

    /**
     * With null, the current temp row is removed, if there is one, and the field is cleared. With
     * a value, a new TempItem replaces the row that compares equal to it in order, or is inserted.
     * The cast to WidgetCell throws for any other ItemInfo2.
     */
    private fun setTempItem(info: ItemInfo2?) {
        if (info == null) {
            this.tempItem?.let {
                placeItem(it, false)
                this.tempItem = null
            }
        } else {
            val item = TempItem(appComponent, info as WidgetCell)
            placeItem(item, true)
            this.tempItem = item
        }
    }

    /**
     * The prompt is updated once per batch, even when no upsert changed the list.
     */
    fun addItemsAndExplain(arrayList: List<ItemInfo2>) {
        this.upsertItems(arrayList)
        showMostUsedExplanation()
    }

    /**
     * Builds a new ClockItem from the current swap flag and custom top padding. It replaces the
     * row that compares equal to it, which is normally the previous clock, and becomes the tracked
     * clockItem.
     */
    fun rebuildClockItem() {
        val homeScreenItem = ClockItem(appComponent, swapClockWithWidget, appComponent.layoutMetrics.customTopPadding)
        placeItem(homeScreenItem, true)
        clockItem = homeScreenItem
    }

    override fun createPage(): Section {
        return appComponent.configLoader.homeScreen()
    }

    override fun onBackPressed(): Boolean {
        appComponent.mostUsedUrlManager.onChanged()
        return true
    }

    fun updateItemAndExplain(item: Placement, replace: Boolean) {
        this.placeItem(item, replace)
        showMostUsedExplanation()
    }

    /**
     * The pages are notified before the upserts, so the lookups in upsertItem run after the pages
     * have handled the change. Old and new items are both upserted: infos that no page resolves
     * any more lose their row, and newly resolved ones gain one. Pinned items are added for every
     * feedType except 6.
     */
    override fun onItemsMoved(feedType: Int, oldItems: List<ItemInfo2>, newItems: List<ItemInfo2>) {
        if (!initialized) return
        super.onItemsMoved(feedType, oldItems, newItems)
        appList.onPageChanged(feedType)
        mostUsedManager.onPageChanged(feedType)
        val uniqueList = UniqueList<ItemInfo2>(newItems.size)
        uniqueList.addAll(oldItems)
        uniqueList.addAll(newItems)
        if (feedType != 6) {
            uniqueList.addAll(appComponent.saveManager.pinnedState.items)
        }
        addItemsAndExplain(uniqueList)
    }

    override fun onItemRemovedAt(feedType: Int, removedItem: ItemInfo2) {
        if (!initialized) return
        appList.onPageChanged(feedType)
        mostUsedManager.onPageChanged(feedType)
        val uniqueList = UniqueList<ItemInfo2>()
        // The !! throws if pageStates has no entry for this feedType.
        val data = appComponent.saveManager.pageStates()[feedType]
        uniqueList.addAll(data!!.items)
        // The item's row goes, or moves to the page that still lists it
        uniqueList.add(removedItem)
        if (feedType != 6) {
            uniqueList.addAll(appComponent.saveManager.pinnedState.items)
        }
        addItemsAndExplain(uniqueList)
    }

    override fun onClockChanged() {
        this.removeClockItem()
    }

    /**
     * The adapter refresh needs both a visible screen and a non-empty allItems. The row upsert
     * depends only on updatedItems, and here pinned items are always included.
     */
    override fun onItemsChanged(previousItems: List<ItemInfo2>, allItems: List<ItemInfo2>, updatedItems: List<ItemInfo2>) {
        if (!initialized) return
        if (isVisible() && !allItems.isEmpty()) {
            adapter.notifyItemsChanged()
        }
        if (!updatedItems.isEmpty()) {
            for (page in this.integrationSection) {
                page.onItemsChanged(updatedItems)
            }
            val uniqueList = UniqueList<ItemInfo2>()
            uniqueList.addAll(updatedItems)
            uniqueList.addAll(appComponent.saveManager.pinnedState.items)
            addItemsAndExplain(uniqueList)
        }
    }

    override fun onItemAdded(feedType: Int, addedItem: ItemInfo2) {
        if (!initialized) return
        appList.onPageChanged(feedType)
        mostUsedManager.onPageChanged(feedType)
        val uniqueList = UniqueList<ItemInfo2>()
        val data = appComponent.saveManager.pageStates()[feedType]
        uniqueList.addAll(data!!.items)
        // The added item is upserted together with the feed's current items.
        uniqueList.add(addedItem)
        if (feedType != 6) {
            uniqueList.addAll(appComponent.saveManager.pinnedState.items)
        }
        addItemsAndExplain(uniqueList)
    }

    /**
     * Shown: the media page reads the media apps, which another screen may have changed, and the purchase; the
     * rows shown and the pages' items, whose feeds changed unfollowed while another screen was shown, are placed again.
     */
    override fun onStart() {
        super.onStart()
        appList.refreshSuggestions()
        // Upserts the key of every HomeInfo row currently in the list, so each row is resolved
        // again and then replaced, moved or dropped.
        setEntries(items.mapNotNull { (it as? HomeInfo)?.key })
        for (page in integrationSection) page.refresh()
    }

    override fun onResumeWithClock() {
        super.onResumeWithClock()
        appComponent.mostUsedUrlManager.updateItems(true)
        appComponent.mostUsedUrlManager.onChanged()
    }

    override fun onLayoutChanged(metrics: FavoritesLayoutMetrics?) {
        super.onLayoutChanged(metrics)
        // The clock row is rebuilt so that a changed custom top padding takes effect.
        rebuildClockItem()
    }

    /** The letter scrollbar of the home screen is that of all apps. */
    override val scrollbarScreen: Section get() = pager.allApps

    override fun shouldShowSearch(): Boolean {
        return false
    }

    override fun getGoogleIcon(): TintedIcon? {
        return googleNow
    }

    /**
     * Only refreshes the clock row when the adapter currently belongs to this screen.
     */
    override fun onClockUpdate() {
        if (adapter.owner == this) {
            removeClockItem()
        }
    }

    /**
     * Finds the current row for info by a linear scan on key, and builds a fresh row through
     * findHomeInfo. There are four cases: no fresh row removes the old one; no old row inserts the
     * new one; the same index replaces it; otherwise the old row is removed and the new one
     * reinserted as a move. Returns true only when the list changed.
     */
    private fun upsertItem(info: ItemInfo2): Boolean {
        if (!initialized) {
            return false
        }
        // Visibility is read once, so every notification in this call follows the same state.
        val isVisible = isVisible()
        var existingItem: HomeInfo? = null
        val newItem = findHomeInfo(info)
        var i = 0
        while (i < items.size) {
            val item = items[i]
            if (item is HomeInfo && item.key == info) {
                existingItem = item
                break
            }
            i++
        }
        if (newItem == null) {
            if (existingItem != null) {
                this.items.removeAt(i)
                if (isVisible) {
                    this.listener!!.itemRemoved(i)
                }
                return true
            }
            return false
        }
        // The search runs while the old row is still in the list. When old and new compare equal,
        // it can land on the old row's own index, which is the replace case below.
        var cellIndex = LauncherUtil.abs(indexOfItem(newItem, this.items))
        if (existingItem == null) {
            this.items.add(cellIndex, newItem)
            if (isVisible) {
                this.listener!!.itemInserted(cellIndex)
            }
            return true
        }
        if (i == cellIndex) {
            this.items[i] = newItem
            if (isVisible) {
                this.listener!!.itemChanged(i)
            }
            return true
        }
        val compare = itemOrder.compare(existingItem, newItem)
        this.items.removeAt(i)
        // removing the old entry in front of the insertion point shifts it by one
        if (compare < 0) {
            // Example: the old row is at i = 2 and the search gives 5. compare < 0 means the old
            // row sorted in front of the target, so after removing index 2 the new row goes to 4.
            cellIndex--
        }
        this.items.add(cellIndex, newItem)
        if (isVisible) {
            adapter.notifyItemMoved(i, cellIndex)
        }
        return true
    }

    /**
     * Returns the entry from the first page that resolves info, or null when none does. upsertItem
     * treats null as a request to remove the row.
     */
    private fun findHomeInfo(info: ItemInfo2): HomeInfo? {
        for (page in integrationSection) {
            val found = page.findInfo(info)
            if (found != null) {
                val homeInfo = widgetInfoSource.getEntry(found) as HomeInfo
                if (hideLabels) {
                    homeInfo.setHideLabels(true)
                }
                return homeInfo
            }
        }
        return null
    }

    /**
     * The search finds the row that compares equal under itemOrder, not the same object. A
     * non-negative result is replaced when visible is true and removed when it is false. A
     * negative result always inserts, whatever visible says, at the index LauncherUtil.abs gives
     * for it. Anything that is not an ItemCountProvider throws RuntimeException.
     */
    private fun placeItem(itemCountProvider: Placement, visible: Boolean) {
        if (itemCountProvider is ItemCountProvider) {
            val isVisible = isVisible()
            val indexOfItem = indexOfItem(itemCountProvider, this.items)
            if (indexOfItem < 0) {
                val index = LauncherUtil.abs(indexOfItem)
                this.items.add(index, itemCountProvider)
                if (!isVisible) return
                // The !! throws if the screen is visible and no listener was given.
                listener!!.itemInserted(index)
            } else if (visible) {
                this.items[indexOfItem] = itemCountProvider
                if (!isVisible) return
                listener!!.itemChanged(indexOfItem)
            } else {
                this.items.removeAt(indexOfItem)
                if (!isVisible) return
                listener!!.itemRemoved(indexOfItem)
            }
        } else {
            throw RuntimeException()
        }
    }

    private fun upsertItems(source: List<ItemInfo2>) {
        for (info in source) {
            upsertItem(info)
        }
    }

    /**
     * Collections.binarySearch needs the list sorted by itemOrder. It returns a non-negative index
     * for an equal row, and -(insertion point) - 1 when there is none.
     */
    private fun indexOfItem(itemCountProvider: Placement, list: List<Placement>): Int {
        return Collections.binarySearch(list, itemCountProvider, itemOrder)
    }

    fun setGoogleIcon(icon: TintedIcon?) {
        googleNow = icon
    }

    /**
     * The previous card is released in both branches. A new card replaces only the row that
     * compares equal to it; with null, the old card's row is removed and the field cleared.
     */
    fun setNotificationItem(entry: NotificationDotsController.ControllerEntryPair?) {
        if (notificationItem != null) {
            notificationItem!!.release()
        }
        if (entry != null) {
            val mediaSessionCard = MediaSessionCard(appComponent, entry)
            placeItem(mediaSessionCard, true)
            notificationItem = mediaSessionCard
        } else {
            if (notificationItem != null) {
                placeItem(notificationItem!!, false)
                notificationItem = null
            }
        }
    }

    fun onStateChanged(state: NotificationItem) {
        notificationItem?.setSessionState(state)
    }

    /**
     * Does not remove anything: it finds the clock row by equality and tells the adapter that row
     * changed. A missing clock row is reported through ErrorReporter, unless the list is empty.
     */
    fun removeClockItem() {
        var i = 0
        val v = items.size
        while (i < v) {
            if (items[i] == clockItem) {
                adapter.notifyItemChanged(i)
                return
            }
            ++i
        }
        if (items.isNotEmpty()) {
            ErrorReporter.logException(RuntimeException("ClockHSI not found, hsiList: $items"))
        }
    }

    /**
     * Rows that are not found are ignored. With allowInDoNotDisturb, the extra argument 2 is
     * passed along with the index.
     */
    fun updateWidgetItem(item: MediaSessionCard, allowInDoNotDisturb: Boolean) {
        val i1 = this.indexOfItem(item, items)
        if (i1 < 0) {
            return
        }
        if (allowInDoNotDisturb) {
            listener!!.itemChanged(i1, 2)
        } else {
            listener!!.itemChanged(i1)
        }
    }

    fun refreshDrawer() {
        promptScheduler.refresh()
    }

    override fun onHideLabelsChanged() {
        AssistLauncher.launchAssist(appComponent.context)
    }

    /**
     * Unlike placeItem, this notifies the adapter of the removal whether or not the screen is
     * visible.
     */
    fun removeTempItem() {
        if (tempItem == null) return
        var i = 0
        val v = items.size
        while (i < v) {
            if (items[i] == tempItem) {
                items.removeAt(i)
                tempItem = null
                adapter.notifyItemRemoved(i)
                return
            }
            ++i
        }
    }

    /**
     * Always reads the preference again. Only with true is the flag pushed to every row, with an
     * adapter refresh when visible.
     */
    fun refreshHideLabels(setHideLabels: Boolean) {
        hideLabels = appComponent.preferences.getBoolean("dralalio.launcher.key.HIDE_DESKTOP_LABELS", false)
        if (setHideLabels) {
            for (item in this.items) {
                item.setHideLabels(hideLabels)
            }
            if (isVisible()) {
                adapter.notifyItemsChanged()
            }
        }
    }

    /**
     * Only position 5 is handled, and it sets or clears the temp row; every other position is
     * ignored.
     */
    override fun onItemChanged(position: Int, oldItem: ItemInfo2?, newItem: ItemInfo2?) {
        when (position) {
            5 -> setTempItem(newItem)
        }
    }

    /**
     * Only the Google button key is handled here, and it is then reported to sectionObserver;
     * every other preference change is ignored.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        if (key == "dralalio.launcher.key.GOOGLE_BUTTON") {
            setGoogleIcon(googleNowKey)
            appComponent.sectionObserver.onChanged(this)
        }
    }

    /**
     * Any product state change updates the NEW_YEAR prompt; the new state itself is not read.
     */
    override fun onStateChanged(state: ProductFetcher.State) {
        promptScheduler.updateItem(PromptType.NEW_YEAR)
    }

    override fun onChanged() {
        promptScheduler.updateItem(PromptType.PURCHASE_FAILED)
    }

    override fun onFocusChanged(): Boolean {
        LauncherUtil.vibrateShort(appComponent.context)
        return true
    }

    /**
     * The old clock row is removed before the flag flips. The flag is then saved with apply, which
     * writes in the background, and a new clock row is built from it.
     */
    fun onSwapStateChangedPrivate() {
        if (clockItem != null) {
            placeItem(clockItem!!, false)
        }
        swapClockWithWidget = !swapClockWithWidget
        appComponent.preferences.edit().putBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", swapClockWithWidget).apply()
        rebuildClockItem()
    }

    private fun showMostUsedExplanation() {
        promptScheduler.updateItem(PromptType.MOST_USED_EXPLANATION)
    }

    /** The home screen follows its feeds from its start on, also while another screen is shown over it. */
    override fun needsAttach() = false

    /**
     * Only the app list feed listener is removed here; the other registrations made in init stay
     * in place.
     */
    override fun onDetachedFromHome() {
        super.onDetachedFromHome()
        appComponent.saveManager.appListFeed.removeListener(this)
    }

    override fun onGoogleIconChanged() {
        AssistLauncher.launchGoogleSearch(appComponent.context)
    }

    override fun onSwapStateChanged() {
        super.onSwapStateChanged()
        // Passes false to updateItems, where onResumeWithClock passes true.
        appComponent.mostUsedUrlManager.updateItems(false)
    }

    /** The home screen is no longer shown: its pages are hidden. */
    override fun onPause() {
        super.onPause()
        for (page in integrationSection) {
            page.onHide()
        }
    }

    /** The home screen's items changed: the rows of [list] are placed again. */
    fun setEntries(list: List<Entry>) = addItemsAndExplain(list)
}
