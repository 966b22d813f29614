/*
 * Builds and keeps the rows of the home editing screen: the clock, move and widget rows, then
 * favourites, other apps, recent items, media and the pro and settings actions. While started, the
 * screen is a listener of the app list feed, and onItemChanged and setEntries ask the base for an
 * update, whose rebuild calls refresh to submit a whole new row list. refreshFirstItem and
 * onItemMove instead change the current rows in place and notify the adapter without a rebuild.
 * The extension functions at the end map the names refresh uses onto FeedManager, FeedData,
 * SaveSystem and layout members.
 */
package unnamed

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.SaveSystem
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.util.Entry
import dralalio.launcher.util.FavoritesLayoutMetrics
import dralalio.launcher.util.IdGenerator
import dralalio.launcher.util.TintedIcon
import java.util.Collections

class LauncherItemsScreen(appComponent: AppComponent, home: HomeScreen) : BaseScrollController(appComponent, ScreenType.HOME_EDIT, null, home), AppListFeed.Listener {

    private lateinit var favoritesHeader: SectionLabel
    private lateinit var footerHeader: SectionLabel
    override lateinit var title: CharSequence
        private set
    private lateinit var recentHeader: SectionLabel
    override lateinit var model: TintedIcon
        private set
    private lateinit var widgetsHeader: SectionLabel

    /** The list has sections, so the scroll bar shows them. */
    override val isScrollBarVisible = true

    init {
        // Each header appears once in refresh: widgetsHeader above the favourites, favoritesHeader
        // above the other apps, recentHeader above recent items and footerHeader above media.
        widgetsHeader = SectionLabel.create(1, context.getText(R.string.section_favorites))
        favoritesHeader = SectionLabel.create(6, context.getText(R.string.section_apps))
        recentHeader = SectionLabel.create(12, context.getText(R.string.app_options_suggestion_remove))
        footerHeader = SectionLabel.create(4, context.getText(R.string.category_music_v2))
        title = context.getText(R.string.app_options_edit_favorites)
        model = TintedIcon(context, R.drawable.ic_done_white_24dp)
    }

    /** The base's rebuild builds the rows, see [refresh]. */
    override suspend fun updateHSIListAndScrollbarAsync() = refresh()

    /** Back, or the toolbar's done icon, returns to the home screen. */
    override fun handleBack() = pager.showHome()

    override fun onToolbarIconClicked() {
        handleBack()
    }

    /** The home screen's top padding changed while editing: the list is clipped again under the toolbar. */
    fun updateClipBounds() = appComponent.iconLoader.updateClipBounds()

    /** The home screen's items changed: the rows are built again while this screen is shown. */
    fun setEntries(list: List<Entry>) {
        // While hidden nothing is rebuilt; onStart requests an update anyway, so the new items
        // show when the screen comes back.
        if (isVisible()) {
            requestUpdate()
        }
    }

    override fun onStart() {
        super.onStart()
        // The config is reloaded before the update below, so refresh reads the current favourites
        // filter.
        appComponent().configLoader.reload()
        // Feed callbacks reach the screen again, and its rows are built with the items of now
        appComponent().model().appListFeed().addListener(this)
        requestUpdate()
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the addListener in onStart, so the screen gets feed callbacks only between
        // start and stop.
        appComponent().model().appListFeed().removeListener(this)
    }

    fun refreshFirstItem() {
        // Replaces only the clock row with a fresh clock. Does nothing when the list is too short.
        val position = if (appComponent().preferences.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)) 2 else 0
        if (currentItems().size > position) {
            currentItems()[position] = ClockItem(appComponent(), false, appComponent().clockConfig().format())
            // The row is replaced either way; the adapter is told only when it is bound to this
            // screen.
            if (adapter().isBoundTo(this)) {
                adapter().notifyItemChanged(position)
            }
        }
    }

    override fun onItemChanged(position: Int, item: ItemInfo2?, other: ItemInfo2?) {
        requestUpdate()
    }

    override fun onItemMove(from: Int, to: Int): Boolean {
        // The new order lives only in the current rows; the next refresh builds them again from
        // the model.
        Collections.swap(currentItems(), from, to)
        adapter().notifyItemMoved(from, to)
        return true
    }

    override fun refresh() {
        val favorites = appComponent().model().favorites().items()
        val remainingApps = EmptyLists.minus(appComponent().model().apps().items(), favorites)
        val recent = appComponent().model().recent().items()
        val filter = appComponent().configLoader.config().favoritesFilter()
        val media = appComponent().model().media().items()
        val clockItem = ClockItem(appComponent(), false, appComponent().clockConfig().format())
        val moveFavoritesItem = LauncherActionItem(appComponent(), LauncherActionItem.ActionType.MOVE_FAVORITES)
        val widget = appComponent().model().appListFeed().widgetItem()
        // A placeholder stands in when the feed has no widget, so the top block always has three
        // rows.
        val widgetEntry = if (widget != null) TempItem(appComponent(), widget as WidgetCell) else EmptyWidgetItem(appComponent())
        val items = arrayOf<AppItem>(clockItem, moveFavoritesItem, widgetEntry).toMutableList()
        // Example: clock, move, widget becomes widget, move, clock; refreshFirstItem counts on the
        // clock then being at index 2.
        if (appComponent().preferences.getBoolean("dralalio.launcher.key.SWAP_CLOCK_WITH_WIDGET", false)) {
            Collections.swap(items, 0, EmptyLists.lastIndex(items))
        }
        items.add(SectionHeaderItem(appComponent(), widgetsHeader))
        // The hint and favourite rows come only with at least one favourite; the select action
        // below is added in every case.
        if (favorites.isNotEmpty()) {
            items.add(SectionHintItem(appComponent(), 2))
            for (favorite in favorites) {
                items.add(FavoriteEntryItem(appComponent(), item = favorite))
            }
        }
        items.add(LauncherActionItem(appComponent(), LauncherActionItem.ActionType.SELECT_FAVORITES))
        if (remainingApps.isNotEmpty()) {
            items.add(SectionHeaderItem(appComponent(), favoritesHeader))
            items.add(SectionHintItem(appComponent(), 3))
            var i = 0
            for (next in remainingApps) {
                // i counts every remaining app, skipped ones too, and is the position handed to
                // the filter.
                val index = i + 1
                var entry: AppItem? = null
                // Guards the counter against wrapping past Int.MAX_VALUE.
                if (i < 0) {
                    EmptyLists.throwIndexOverflow()
                    throw NullPointerException()
                }
                // Media items are kept out of the app section because they get their own section
                // below.
                if (!media.contains(next as ItemInfo2) && filter.accepts(next, i)) {
                    entry = AppEntryItem(appComponent(), 0, next)
                }
                if (entry != null) {
                    items.add(entry)
                }
                i = index
            }
        }
        if (recent.isNotEmpty()) {
            items.add(SectionHeaderItem(appComponent(), recentHeader))
            for (item in recent) {
                items.add(AppEntryItem(appComponent(), 0, item))
            }
        }
        items.add(SectionHeaderItem(appComponent(), footerHeader))
        items.add(SectionHintItem(appComponent(), 4))
        // Without pro the media items are not listed at all, only an action that asks for pro.
        if (appComponent().billing().purchases().isProUnlocked()) {
            val iterator = media.iterator()
            while (iterator.hasNext()) {
                // Each media row gets a new id from IdGenerator, unlike the other app rows.
                items.add(AppEntryItem(appComponent(), 0, iterator.next(), IdGenerator.Defaults.newId()))
            }
            items.add(LauncherActionItem(appComponent(), LauncherActionItem.ActionType.MEDIA_EDIT))
        } else {
            items.add(LauncherActionItem(appComponent(), LauncherActionItem.ActionType.MEDIA_PRO_REQUIRED))
        }
        // The pro section with its upgrade and settings actions ends every list, whatever the
        // model holds.
        items.add(SectionHeaderItem(appComponent(), appComponent().sectionLabels.proLabel()))
        items.add(LauncherActionItem(appComponent(), LauncherActionItem.ActionType.PRO_UPGRADE))
        items.add(LauncherActionItem(appComponent(), LauncherActionItem.ActionType.SETTINGS))
        submitItems(items)
    }
}

/* The names this screen uses for the feeds and the layout */

fun FeedManager.appListFeed(): AppListFeed = appListFeed

/**
 * refresh reads favourites from settings, apps from store, recent items from installedFeed and
 * media from pageManager through these names.
 */
fun FeedManager.favorites(): FeedData = settings

fun FeedManager.apps(): SaveSystem = store

fun FeedManager.recent(): FeedData = installedFeed

fun FeedManager.media(): FeedData = pageManager

/**
 * A feed's items are its itemList; the store's items come from getAllItems.
 */
fun FeedData.items(): List<ItemInfo2> = itemList

fun SaveSystem.items(): List<ItemInfo2> = getAllItems()

/** The height of the clock row: the space above the favourites. */
fun FavoritesLayoutMetrics.format(): Int = customTopPadding
