package unnamed

import dralalio.launcher.core.AppComponent

/**
 * A page of the [HomeScreen]: a list of items it shows as rows of one kind ([Layoutable]), such as
 * the favourites, the most used apps or the media apps. The home screen asks the pages in turn for
 * the row of an item ([findInfo]); the first that lists it shows it.
 *
 * While the home screen is shown the page is told the time ([onTimeChanged]) when it follows the
 * search session; it is hidden ([onHide]) when the home screen pauses.
 */
abstract class Page(
    protected val core: AppComponent,
    protected val screen: HomeScreen,
) : HomeSearchController.SearchListener {

    /** The items of the page, in their order. */
    abstract val items: List<ItemInfo2>

    /** The kind of the page's rows, see [Layoutable.getItemCount]. */
    protected abstract val kind: Int

    /** The row of [info] when the page lists it, else null. */
    fun findInfo(info: ItemInfo2): HomeInfo? {
        val rank = items.indexOf(info)
        if (rank < 0) return null
        return HomePageItem(core, info, kind, rank)
    }

    /** What the page offers for [item] beyond launching it, if anything. */
    open fun getItemMenu(item: ItemInfo2): ItemMenu? = null

    /** The feed of type [index] changed. */
    open fun onPageChanged(index: Int) {}

    /** The items of [updatedItems] changed; the home screen shows their rows again. */
    open fun onItemsChanged(updatedItems: List<ItemInfo2>) {}

    /** Reads the page's state again and shows its items on the home screen. */
    open fun refresh() {
        screen.addItemsAndExplain(items)
    }

    override fun onTimeChanged(now: Long) {}

    /** The session dropped its passing state: the page is hidden until the next tick. */
    override fun onReset() = onHide()

    /** The home screen is no longer shown. */
    open fun onHide() {}
}

/** The media page is built on [Page]. */
typealias MediaControllerBase = Page

/** What a page offers for one of its items, see [Page.getItemMenu]. */
interface ItemMenu {
    /** The item the menu is for. */
    val item: ItemInfo2
}

/** The menu of the item at [index] of a page. */
class ItemMenuAction(val core: AppComponent, val index: Int, override val item: ItemInfo2) : ItemMenu

/** The favourites: the feed of type 4. */
class WidgetPage(core: AppComponent, screen: HomeScreen) : Page(core, screen) {

    override val items: List<ItemInfo2>
        get() = core.saveManager.settings.itemList

    override val kind = 8
}

/**
 * The most used apps: the feed of type 6. The page shows the order it took when it was last
 * updated ([updateItems]), so the rows do not move while the home screen is looked at; items the
 * feed drops leave it at once.
 */
class MostUsedPage(core: AppComponent, screen: HomeScreen) : Page(core, screen), UsageSink {

    private var shown: List<ItemInfo2> = feedItems

    private val feedItems: List<ItemInfo2>
        get() = core.saveManager.pinnedState.itemList

    override val items: List<ItemInfo2>
        get() = shown

    override val kind = 11

    /** The usage level above which an app counts as often used, as [UpdateUsageRankingTask] last set it. */
    var oftenUsedThreshold = 0

    /** The total usage score of all apps, as [UpdateUsageRankingTask] last reported it. */
    var usageScore = 0
        private set

    override fun reportScore(score: Int) {
        usageScore = score
    }

    init {
        // The apps are ranked anew into the feed on the refresher's triggers (the home screen's ticks, the blacklist's changes)
        PeriodicRefresher(core, this)
    }

    override fun onPageChanged(index: Int) {
        val current = feedItems
        shown = shown.filter { current.contains(it) } + current.filter { !shown.contains(it) }
    }

    /** Takes the feed's order; [show] places the rows on the home screen at once. */
    fun updateItems(show: Boolean) {
        shown = feedItems
        if (show) onChanged()
    }

    /** Places the page's rows on the home screen again. */
    fun onChanged() = refresh()

    /** The setting of the most used apps changed: the page takes the feed's order and shows it. */
    fun release() = updateItems(true)
}

/* The home screen's names for the feeds of the graph's FeedManager */

/** The favourites, the feed of type 4. */
val FeedManager.settings: FeedData get() = popularFeed

/** The most used apps, the feed of type 6. */
val FeedManager.pinnedState: FeedData get() = favoritesFeed

/** The media apps, the feed of type 1. */
val FeedManager.pageManager: FeedData get() = recentFeed

/** The feeds by their type. */
fun FeedManager.pageStates(): Array<FeedData?> = feeds

/** The items of the feed. */
val FeedData.items: List<ItemInfo2> get() = itemList

/** The home widget, as the home screen and the list of the home items read it. */
val AppListFeed.primaryEntry: ItemInfo2? get() = currentItem

fun AppListFeed.widgetItem(): ItemInfo2? = currentItem
