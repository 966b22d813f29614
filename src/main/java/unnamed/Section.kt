package unnamed

import android.content.Context
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionedItemList
import dralalio.launcher.util.FavoritesLayoutMetrics
import dralalio.launcher.util.TintedIcon
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A screen of the home list, as the [HomeScreenManager] switches them: it enters and leaves,
 * attaches to the data it follows, and gives the items the list shows.
 */
interface Screen {
    fun type(): ScreenType

    /** Whether the screen is in the middle of something that a save has to wait for. */
    fun isBusy(): Boolean

    fun buildItems(): List<AppItem>

    fun needsAttach(): Boolean
    fun attach()
    fun detach()

    fun onEnter()
    fun onLeave()
    fun onResume()
    fun onPause()
    fun onLongClick()
    fun onBackPressed(): Boolean

    fun moveItem(from: Int, to: Int): Boolean
}

/**
 * The base of the home list's screens. A screen holds the [items] the shared list adapter shows
 * while it is the current screen, and the section positions of the scrollbar; it follows the feeds
 * of [types] (see [ItemTypeListener]) while attached, and rebuilds its items in
 * [updateHSIListAndScrollbarAsync] when asked to ([refreshList]).
 *
 * @param type the screen's type
 * @param types the feed types whose changes the screen follows
 * @param parent the screen this one was opened from, if any
 */
abstract class Section(
    val appComponent: AppComponent,
    private val type: ScreenType,
    private val types: Array<Int> = emptyArray(),
    val parent: Section? = null,
) : ItemTypeListener(types), Screen {

    val context: Context = appComponent.context

    /**
     * The items of the list while this screen is shown; a list given to it is copied, see [setItems]. The
     * list adapter shows this list itself, so a screen that changes it in place tells the adapter of each change.
     */
    var items: MutableList<AppItem>
        get() = itemList
        @JvmName("assignItems")
        set(value) = setItems(value)

    private var itemList: MutableList<AppItem> = ArrayList()

    /** The scrollbar's sections over [items]. */
    var sectionList: List<SectionedItemList.SectionPosition> = emptyList()
        set(value) {
            field = value
            appComponent.scrollbar.setCurrentSection(this, true)
        }

    /** The list adapter, shared by all screens. */
    val adapter: HomeAdapter
        get() = appComponent.configLoader.adapter()

    /** The screen manager that shows this screen. */
    val pager: HomeScreenManager
        get() = appComponent.configLoader

    var isInitialized = false
        private set

    private var attached = false
    private var updateJob: Job? = null

    /** For a screen that selects items: how many are selected, as the toolbar says it. */
    open val selectionSummary: CharSequence? get() = null

    /** For a screen that selects items: the icon that ends the selection. */
    open val doneIcon: TintedIcon? get() = null

    /** The toolbar's title while this screen is shown. */
    open val title: CharSequence? get() = selectionSummary

    /** The toolbar's icon while this screen is shown. */
    open val model: TintedIcon? get() = doneIcon ?: getGoogleIcon() ?: getSearchIcon()

    /** The colours of the screen, if it has its own. */
    open val colorScheme: WallpaperColorScheme? get() = null

    open fun getGoogleIcon(): TintedIcon? = null

    open fun getSearchIcon(): TintedIcon? = null

    override fun type() = type

    override fun isBusy() = updateJob?.isActive == true

    override fun buildItems(): List<AppItem> = items

    fun isVisible() = pager.isCurrent(this)

    /* ---------------------------------------------------------------- */
    /*  Items                                                           */
    /* ---------------------------------------------------------------- */

    fun setItems(list: List<AppItem>) {
        // A new list, not the old one changed in place: the adapter compares the list it shows with it
        if (list !== itemList) {
            itemList = ArrayList(list)
        }
        if (isVisible()) {
            pager.loadItems()
        }
    }

    @JvmName("itemsList")
    fun getItems(): MutableList<AppItem> = items

    fun getPositions(): List<SectionedItemList.SectionPosition> = sectionList

    fun setSections(list: List<SectionedItemList.SectionPosition>) {
        sectionList = list
    }

    /**
     * Builds the items again off the caller: the rebuild of [updateHSIListAndScrollbarAsync]
     * replaces one still running.
     */
    fun refreshList() {
        updateJob?.cancel()
        updateJob = appComponent.launch {
            updateHSIListAndScrollbarAsync()
            isInitialized = true
        }
    }

    /**
     * Builds [items] and [sectionList] anew; screens whose items follow their feeds directly keep
     * them current without it.
     */
    open suspend fun updateHSIListAndScrollbarAsync() {
        isInitialized = true
    }

    // Names the screens use for the members above
    val lia: AppComponent get() = appComponent
    fun appComponent() = appComponent
    val component: AppComponent get() = appComponent
    val core: AppComponent get() = appComponent
    val coreScope: AppComponent get() = appComponent
    fun adapter() = adapter
    fun getItemList() = items
    fun currentItems() = items
    fun updateItems(list: List<AppItem>) = setItems(list)
    fun updateHSIList(list: List<AppItem>) = setItems(list)
    fun submitItems(list: List<AppItem>) = setItems(list)
    fun updateScrollbar(list: List<SectionedItemList.SectionPosition>) = setSections(list)
    fun updateSections(list: List<SectionedItemList.SectionPosition>) = setSections(list)
    fun updateScrollbar() = refreshList()
    fun refreshContent() = refreshList()
    fun refreshQuery() = refreshList()
    fun requestUpdate() = refreshList()
    fun label() = title
    /** The toolbar shows the [title] of now, as when a selection changed. */
    fun refreshTitle() = appComponent.iconLoader.onChanged(this)
    fun icon() = model
    fun colorScheme() = colorScheme

    /** Whether the toolbar's toggle is on while this screen is shown. */
    open fun isChecked() = false

    /** Whether the toolbar takes input while this screen is shown. */
    open fun isEnabled() = true

    /** Whether the screen edits an item, such as its icon. */
    open val isEditable: Boolean get() = false

    /**
     * What was chosen on a screen that edits an item is taken: the screen goes back to the one it
     * was opened from, else to home. True when it did.
     */
    open fun applySelection(): Boolean = parent?.let { pager.show(it) } ?: pager.showHome()

    /* ---------------------------------------------------------------- */
    /*  The feeds' events, under the names the screens override         */
    /* ---------------------------------------------------------------- */

    override fun onItemInserted(feedType: Int, item: ItemInfo2) = onItemAdded(feedType, item)

    /** [addedItem] was added to the feed of type [feedType]. */
    open fun onItemAdded(feedType: Int, addedItem: ItemInfo2) = onItemChanged(feedType)

    override fun onItemRemoved(feedType: Int, item: ItemInfo2) = onItemRemovedAt(feedType, item)

    /** [removedItem] left the feed of type [feedType]. */
    open fun onItemRemovedAt(feedType: Int, removedItem: ItemInfo2) = onItemChanged(feedType)

    override fun onItemsReplaced(feedType: Int, oldItems: List<ItemInfo2>, newItems: List<ItemInfo2>) =
        onItemsMoved(feedType, oldItems, newItems)

    /** The items of the feed of type [feedType] were replaced, or put in another order. */
    open fun onItemsMoved(feedType: Int, oldItems: List<ItemInfo2>, newItems: List<ItemInfo2>) = onItemChanged(feedType)

    /** The feed of type [feedType] changed. */
    open fun onItemChanged(feedType: Int) {}

    override fun onFeedChanged(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) =
        onItemsChanged(added, updated, removed)

    /** The save system added, rewrote or removed items. */
    open fun onItemsChanged(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) =
        onListsUpdated(added, updated, removed)

    open fun onListsUpdated(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) =
        onListsChanged(added, updated, removed)

    open fun onListsChanged(added: List<ItemInfo2>, updated: List<ItemInfo2>, removed: List<ItemInfo2>) =
        applyItemDiff(added, updated, removed)

    open fun applyItemDiff(added: List<out ItemInfo2>?, updated: List<out ItemInfo2>?, removed: List<out ItemInfo2>?) {}

    /* ---------------------------------------------------------------- */
    /*  Lifecycle, as the screen manager drives it                      */
    /* ---------------------------------------------------------------- */

    override fun needsAttach() = types.isNotEmpty()

    override fun attach() {
        if (attached) return
        attached = true
        appComponent.saveManager.addListener(this)
    }

    override fun detach() {
        if (!attached) return
        attached = false
        appComponent.saveManager.removeListener(this)
    }

    override fun onEnter() {
        // The list shows this screen's items from now on
        pager.loadItems()
        val bar = scrollbarScreen
        appComponent.scrollbar.setCurrentSection(bar, false)
        // The screen whose sections this one shows is built again, with the apps of now
        if (bar !== this) bar.refreshList()
        appComponent.iconLoader.bind(this)
        onStart()
        // A screen kept built (all apps, built as home shows its sections) is not built again as it is
        // entered, in the middle of the scrollbar's drag that opens it
        if (!isInitialized) refreshList()
    }

    override fun onLeave() {
        updateJob?.cancel()
        onStop()
    }

    override fun onResume() {
        onResumeWithClock()
    }

    override fun onPause() {}

    override fun onLongClick() {
        onFocusChanged()
    }

    override fun onBackPressed() = handleBack()

    override fun moveItem(from: Int, to: Int) = onItemMove(from, to)

    /** The screen became the current one. */
    open fun onStart() {}

    /** The screen stopped being the current one. */
    open fun onStop() {}

    /** Back was pressed; true when the screen handled it. */
    open fun handleBack() = handleBackPressed()

    /** See [handleBack]. */
    open fun handleBackPressed() = openLauncherSettings()

    /** Back from a screen opened from the settings returns to them; true when it did. */
    open fun openLauncherSettings() = false

    /** Builds the items again; see [refreshList]. */
    open fun refresh() {
        refreshList()
    }

    /** An item was dragged from [from] to [to]; true when the screen took the move. */
    open fun onItemMove(from: Int, to: Int) = false

    /** The screen resumed with the home screen. */
    open fun onResumeWithClock() {}

    /** The screen stopped following its feeds. */
    open fun onDetachedFromHome() {}

    /** The home screen was long-pressed; true when the screen reacted. */
    open fun onFocusChanged() = false

    /** The toolbar's Google icon was tapped. */
    open fun onGoogleIconChanged() {}

    /** The toolbar's icon ([model]) was tapped: the Google icon opens its search, the search icon the search screen. */
    open fun onToolbarIconClicked() {
        if (getGoogleIcon() != null) onGoogleIconChanged() else if (getSearchIcon() != null) pager.showSearch()
    }

    /** The labels of the rows were hidden or shown. */
    open fun onHideLabelsChanged() {}

    /** The clock and the widget swapped places. */
    open fun onSwapStateChanged() {}

    /** The screen whose sections the scrollbar shows while this one is shown; a drag on it opens that screen. */
    open val scrollbarScreen: Section get() = this

    /** The screen a new page of this one starts from. */
    open fun createPage(): Section = this

    /* ---------------------------------------------------------------- */
    /*  Search                                                          */
    /* ---------------------------------------------------------------- */

    open fun isSearchable() = false

    open fun shouldShowSearch() = isSearchable()

    /** The query the screen shows results for. */
    open fun getQuery(): CharSequence = getQueryText()

    open fun getQueryText(): CharSequence = ""

    /** Drops the screen's passing state, such as a query. */
    open fun resetState() = onReset()

    /** See [resetState]. */
    open fun onReset() {}

    /** Opens [screen] over this one. */
    fun addAction(screen: Screen) = pager.show(screen)

    /** Readies the screen for a search that may start when the home screen shows again. */
    fun prepareSearch() = resetState()

    /* ---------------------------------------------------------------- */
    /*  Layout                                                          */
    /* ---------------------------------------------------------------- */

    /** The layout metrics changed. */
    open fun onLayoutChanged(metrics: FavoritesLayoutMetrics?) {
        if (metrics != null) {
            onAppsUpdated(metrics)
        }
        onScrollEvent(metrics)
        onLayoutChanged()
    }

    open fun onLayoutChanged() {}

    private val layoutListener = object : FavoritesLayoutMetrics.OnLayoutChangedListener {
        override fun onLayoutChanged(metrics: FavoritesLayoutMetrics) = this@Section.onLayoutChanged(metrics)
    }

    /** Follows the layout metrics from now on, starting with the current ones. */
    fun updateLayoutPadding() = appComponent.layoutMetrics.addListener(layoutListener, true)

    /** The cells' metrics changed, so the items that depend on them are built again. */
    open fun onAppsUpdated(metrics: FavoritesLayoutMetrics) {}

    open fun onScrollEvent(metrics: FavoritesLayoutMetrics?) {}

    open fun isWorkspaceEnabled() = true

    open fun isContentScrollable() = true
}

/** Names the screens use for [Section]. */
typealias LauncherScreen = Section
typealias BaseScreen = Section
