package unnamed

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import java.util.Locale
import dralalio.launcher.R
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.PackageMonitor
import dralalio.launcher.notification.NotificationChildItem
import dralalio.launcher.savesystem.SaveListener
import dralalio.launcher.util.Entry
import dralalio.launcher.util.KustomHelper
import dralalio.launcher.util.PackageUserKey

class HomeScreenManager(private val launcher: AppComponent) : SaveListener {
    private var screenTransitioning = false
    private var inputLocked = false
    private lateinit var homeState: HomeScreen
    private lateinit var stateHolder: EditScreen
    val itemList = HomeAdapter(launcher)
    private var currentScreen: Screen = InitialScreen(launcher)
    private val dragCallback: ItemTouchHelper.Callback = ItemTouchCallback(0, 0, itemList)
    private val wallpaperObserver = object : PackageMonitor.PackageObserver("org.kustom.wallpaper") {
        override fun onPackageChanged() {
            super.onPackageChanged()
            updateKustom()
        }
    }

    init {
        launcher.packageMonitor().register(wallpaperObserver)
        itemList.bindManager(this)
    }

    override fun isSaveBlocked() = currentScreen.isBusy()

    fun isTransitioning() = screenTransitioning

    /**
     * Passes the current screen type to the Kustom helper
     */
    fun updateKustom() {
        if (!wallpaperObserver.isInstalled()) return
        KustomHelper.screenChanged(launcher.context(), currentScreen.type())
    }

    /**
     * Infos of all checked items, without duplicates
     */
    fun checkedInfos(): MutableList<ItemInfo> {
        val pages = mutableListOf<ItemInfo>()
        itemList.items().forEach { x ->
            if (x !is CheckableInfoItem) return@forEach
            if (x.isChecked() && !pages.contains(x.boundInfo())) {
                pages += x.boundInfo()
            }
        }
        return pages
    }

    fun homeScreen() = homeState

    fun editScreen() = stateHolder

    fun showEdit(): Boolean {
        return changeScreen(stateHolder)
    }

    fun showSearch(): Boolean {
        return changeScreen(SearchScreen(launcher))
    }

    fun showSettings(): Boolean {
        return changeScreen(SettingsScreen(launcher))
    }

    /** The home screen's widget row (the feed of type 5), whose item the resize dialog resizes. */
    val activeSection: AppListFeed get() = launcher.saveManager.appListFeed

    /** The hidden apps (the blacklist) are shown by the [SettingsScreen]. */
    fun openHiddenApps() = showSettings()

    fun forceHome(): Boolean {
        return changeScreen(homeState, true)
    }

    fun showHome(): Boolean {
        return changeScreen(homeState)
    }

    fun showDetail(): Boolean {
        return changeScreen(DetailScreen(launcher, null))
    }

    fun resumeScreen() {
        if (config.hideLabels) {
            config.hideLabels = false
            getHomeScreen()?.refreshHideLabels(true)
        }
        currentScreen.onResume()
    }

    fun setEntries(list: List<Entry>) {
        homeState.setEntries(list)
        stateHolder.setEntries(list)
    }

    fun refreshAll() {
        itemList.updateRange(0, currentScreen.buildItems().size)
    }

    private fun trackedInfos(): List<ItemInfo> {
        val packageManager = launcher.storage()
        val homePages = packageManager.infoTracker()
        val modifiedPages = ArrayList<ItemInfo>(homePages.entries().size)
        itemList.items().forEach { x ->
            if (x !is InfoHSIInterface) return@forEach
            val p = x.info()
            if (!homePages.isTracked(p)) return@forEach
            if (p !in modifiedPages) {
                modifiedPages += p
            }
        }
        return modifiedPages
    }

    /**
     * Loads the current screen's items into the adapter
     */
    fun loadItems() {
        itemList.setItems(currentScreen.buildItems())
    }

    fun screenType(): ScreenType {
        return currentScreen.type()
    }

    fun onLongClick() {
        currentScreen.onLongClick()
    }

    fun onBackPressed(): Boolean {
        return currentScreen.onBackPressed()
    }

    fun openFirstItem() {
        itemList.items().forEach { item ->
            when (item) {
                is InfoHSIInterface -> {
                    val page = item.info()
                    page.open(launcher, null, item, null)
                    return
                }
                is ViewHolderItem -> {
                    item.bindView(null as View?)
                    return
                }
            }
        }
    }

    fun touchCallback() = dragCallback

    fun setup() {
        homeState = HomeScreen(launcher, itemList)
        stateHolder = EditScreen(launcher, homeState)
        allApps = AllAppsScreen(launcher, homeState)
        launcher.saveSystem().addListener(this)
    }

    fun reload() {
        itemList.reload()
    }

    fun activeScreen() = currentScreen

    /**
     * Reloads the adapter when saved infos change
     */
    override fun onInfosChanged(added: List<ItemInfo>, removed: List<ItemInfo>, updated: List<ItemInfo>) {
        reload()
    }

    // CompleteAddWidget saves the items once the new widget is in
    fun requestSave() = refreshTrackedInfos()

    /**
     * In edit mode, passes the tracked infos back to the store
     */
    fun refreshTrackedInfos() {
        if (currentScreen.type() == ScreenType.HOME_EDIT) {
            launcher.storage().infoTracker().update(trackedInfos())
        }
    }

    fun isCurrent(j: Screen): Boolean {
        return currentScreen == j
    }

    /**
     * Forward to current screen
     */
    fun pauseScreen() = currentScreen.onPause()

    private fun switchScreen(j: Screen) {
        require(!screenTransitioning) { "Updated screen during screen transition" }
        screenTransitioning = true
        currentScreen.onLeave()
        if (currentScreen.needsAttach()) currentScreen.detach()
        currentScreen = j
        updateKustom()
        if (currentScreen.needsAttach()) currentScreen.attach()
        screenTransitioning = false
        currentScreen.onEnter()
        for (listener in ArrayList(screenListeners)) {
            listener.onScreenChanged(j)
        }
    }

    fun changeScreen(j: Screen, z: Boolean = false): Boolean {
        if (!z) {
            if (inputLocked || currentScreen.type() == j.type()) return false
        }
        switchScreen(j)
        return true
    }

    fun isSelected(f: HomeItem): Boolean {
        return when (f) {
            is SelectableItem -> f.isSelected()
            else -> false
        }
    }

    fun updateNotification(l: Long) {
        itemList.items().forEachIndexed { i, f ->
            if (f is NotificationChildItem && f.data.notification.postTime == l) {
                itemList.notifyItem(i, 3)
            }
        }
    }

    fun updateItems(list: List<HomeItem>) {
        itemList.updateItems(list)
    }

    fun invalidateInfo(i: InfoRowItem) {
        val page = i.rowInfo()
        val list = itemList.items()
        var pageIndex = 0
        while (pageIndex < list.size) {
            val f = list[pageIndex]
            if (f is InfoRowItem) {
                if (f.rowInfo() == page) {
                    f.invalidate()
                    itemList.notifyItem(pageIndex, 1)
                }
            }
            pageIndex += 1
        }
    }

    fun moveItem(i: Int, i1: Int): Boolean {
        if (i == i1) return false
        val item = itemList.items().get(i1)
        if (!launcher.dragRules.canDropOn(item)) return false
        return currentScreen.moveItem(i, i1)
    }

    fun setInputLocked(z: Boolean) {
        inputLocked = z
    }

    /** Locks or unlocks the screens' switching while [screen] is the current screen. */
    fun setInputLocked(screen: Screen, locked: Boolean) {
        if (isCurrent(screen)) {
            setInputLocked(locked)
        }
    }

    fun notifyChanged(i: Int) {
        itemList.refreshItem(i)
    }

    fun notifyMoved(i: Int, i1: Int) {
        itemList.moveItem(i, i1)
    }

    fun notifyChangedAndMoved(i: Int, i1: Int) {
        itemList.refreshItem(i)
        itemList.moveItem(i, i1)
    }

    fun notifyRangeChanged(i: Int, i1: Int) {
        itemList.updateRange(i, i1)
    }

    fun adapter(): HomeAdapter {
        return itemList
    }


    /* Names other files use */

    /** Told when the screen manager shows another screen. */
    interface ScreenListener {
        fun onScreenChanged(screen: Screen)
    }

    private val screenListeners = ArrayList<ScreenListener>()

    fun addListener(listener: ScreenListener) {
        if (!screenListeners.contains(listener)) {
            screenListeners.add(listener)
        }
    }

    fun removeListener(listener: ScreenListener) {
        screenListeners.remove(listener)
    }

    /** The items a selecting screen had checked when [commit] ended it. */
    private var committed: List<ItemInfo2> = emptyList()

    /** Ends the current screen: what it had selected is kept ([getHomeProvider]), and home is shown. */
    fun commit() {
        committed = (currentScreen as? SelectItemInfoScreen)?.selectedItems?.toList() ?: emptyList()
        forceHome()
    }

    /** The items the screen ended by [commit] had selected, such as the favourites of the first start. */
    fun getHomeProvider(): List<ItemInfo2> = committed

    /** What changed in the settings, for the screens to show when they resume. */
    inner class Config {
        /** The setting that hides the labels of the home screen's rows changed. */
        var hideLabels = false

        /** Which apps a list of apps shows: those not in the blacklist (the feed of type 9). */
        fun favoritesFilter() = object : ItemFilter {
            override fun accepts(item: ItemInfo2, index: Int) = !launcher.saveManager.sourceFeed.containsItem(item)
        }
    }

    /** Whether a list of apps shows the item at [index] of its apps. */
    interface ItemFilter {
        fun accepts(item: ItemInfo2, index: Int): Boolean
    }

    val config = Config()

    fun config() = config

    /** The type of the current screen. */
    val flags: ScreenType
        get() = screenType()

    /** Whether a dragged row may be dropped on [item]: on a row of an item, not on a header or the clock. */
    fun canDropOn(item: AppItem) = item is PreviewProvider

    /** The section of the Pro upgrade in a list of the home items. */
    fun proLabel() = SectionLabel.fromName(launcher.context.getString(R.string.purchase_pro_title))

    /** Shows [screen], also while locked when [force]. */
    fun enqueue(screen: Screen, force: Boolean) = changeScreen(screen, force)

    /** The hidden apps, see [SettingsScreen]. */
    fun switchToDrawer() = showSettings()

    /** The items changed: the rows are shown again. */
    fun save() = reload()

    /**
     * Notifications of the apps of [keys] changed: the home screen places the rows of those apps again, each
     * with its notification shown in its place or not (see NotificationDotsController.wrapMediaSession), and
     * the rows are shown again.
     */
    fun notifyKeysChanged(keys: Collection<PackageUserKey>) {
        if (keys.isNotEmpty()) {
            getHomeScreen()?.let { home ->
                home.setEntries(home.items.mapNotNull { (it as? HomeInfo)?.key }.filter { it.utils in keys })
            }
            reload()
        }
    }

    /** When the home screen was last shown; see [HomeSearchController]. */
    var lastVisibleTime = 0L
        private set

    fun setLastVisibleTime(time: Long) {
        lastVisibleTime = time
    }

    /** All apps: the letter scrollbar of the home screen shows its sections, and a drag on it opens it. */
    lateinit var allApps: AllAppsScreen
        private set

    /** Builds the home and edit screens; the boot context calls it once. */
    fun initScreenState() = setup()

    /** The home screen, once [setup] has built it. */
    fun getHomeScreen(): HomeScreen? = if (::homeState.isInitialized) homeState else null

    @get:JvmName("homeScreenValue")
    val homeScreen: HomeScreen
        get() = homeState

    fun getCurrentScreen(): ScreenType = screenType()

    fun getScreenType(): ScreenType = screenType()

    fun isEditing() = screenType() == ScreenType.HOME_EDIT

    /** Leaves the edit screen for the home screen. */
    fun finishEditing() {
        if (isEditing()) {
            showHome()
        }
    }

    /** Whether the actions menu of an item is open. */
    fun isMenuOpen() = launcher.themeManager.isBusy

    fun getCurrentSection(): Screen = currentScreen

    /** Whether a screen other than home is shown over it. */
    fun hasOverlay() = currentScreen.type() != ScreenType.HOME

    /** Goes back to the home screen, whatever is shown. */
    fun dismissHome() = forceHome()

    fun toggleSearch(): Boolean {
        return if (currentScreen.type() == ScreenType.SEARCH) showHome() else showSearch()
    }

    fun show(screen: Screen) = changeScreen(screen)

    /** Shows [screen]; one that may not be cancelled replaces the current screen even when locked. */
    fun load(screen: Screen, canCancel: Boolean = true) = changeScreen(screen, !canCancel)

    /** The details' "Edit favorites" (and "Add to favorites") opens the edit screen. */
    fun load() = showEdit()

    fun refresh() = refreshAll()

    fun setLocked(locked: Boolean) = setInputLocked(locked)

    fun getSettings() = launcher.getSettings()

    /** The toolbar over the list. */
    val toolbar: ToolbarViewModel
        get() = launcher.iconLoader

    val tileAdapter: HomeAdapter
        get() = itemList

    fun createAdapter(): HomeAdapter = itemList

    /** The adapter's drag moves a row from [from] to [to]; see [moveItem]. */
    fun moveTile(from: Int, to: Int) = moveItem(from, to)

    /** Whether a dragged row may be dropped on [tile]. */
    fun canDrop(tile: AppItem) = launcher.dragRules.canDropOn(tile)

    /** The item at [position] of the current screen was replaced. */
    fun setCurrentPage(position: Int) = notifyChanged(position)

    fun createDragCallback() = dragCallback

    // back to the home screen, or on to a screen, as the settings activity closes
    fun resetToHome() = forceHome()
    fun showScreen(screen: Screen) = show(screen)

    companion object {
        fun showScreen(configLoader: HomeScreenManager, previewScreen: Screen) = configLoader.show(previewScreen)
    }
}

/** Logs the screens the home list shows, by their type. */
class ScreenChangeListener(private val component: AppComponent) : HomeScreenManager.ScreenListener {
    override fun onScreenChanged(screen: Screen) {
        component.analytics.setScreenName(screen.type().name.lowercase(Locale.ROOT))
    }
}
