/*
 * A launcher screen that lists every home item, followed by launcher action entries. Whether the
 * toolbar shows is kept in shared preferences under "key_toolbar", and the search icon exists only
 * while the toolbar is hidden. updateHSIListAndScrollbarAsync builds the list off the main thread:
 * one section, the header row held in adapterRef, the apps, then the actions. onAppsUpdated swaps
 * that header row when layout metrics change, both in adapterRef and at index 0 of the live list.
 */
package unnamed

import dralalio.launcher.core.getSharedPreferences
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.scrollbar.SectionedItemList
import dralalio.launcher.util.FavoritesLayoutMetrics
import dralalio.launcher.util.TintedIcon
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AllAppsScreen(
    appComponent: AppComponent,
    homeScreen: HomeScreen
) : LauncherScreen(
    appComponent, ScreenType.ALL, arrayOf(9), homeScreen
) {
    /**
     * Defaults to false when the preference was never written; toggleToolbar flips it and writes
     * it back.
     */
    private var isShowToolbar: Boolean
    /**
     * Atomic because the list build reads it on Dispatchers.Default while onAppsUpdated may
     * replace it.
     */
    private val adapterRef: AtomicReference<AppItem>
    private var searchIcon: TintedIcon?

    init {
        isShowToolbar = appComponent.getSharedPreferences().getBoolean("key_toolbar", false)
        adapterRef =
            AtomicReference<AppItem>(ScrollbarRow(appComponent, appComponent.layoutMetrics.cellAreaPadding))
        // Same rule as toggleToolbar: an icon only while the toolbar is hidden, else null.
        searchIcon = if (!isShowToolbar) TintedIcon(this.context, R.drawable.ic_outline_search_24dp) else null

        // Runs last in init, after all three fields above are assigned.
        refreshContent()
    }

    override fun onResume() {
        super.onResume()
        appComponent.configLoader.refresh()
    }

    override fun handleBack(): Boolean {
        // Always returns true, after the same config refresh done in onResume.
        appComponent.configLoader.refresh()
        return true
    }

    /**
     * Order: flip the flag, update the icon to match, persist it, then tell the icon loader.
     */
    fun toggleToolbar() {
        isShowToolbar = !isShowToolbar
        setSearchIcon(
            if (!isShowToolbar)
                TintedIcon(this.context, R.drawable.ic_outline_search_24dp)
            else null
        )
        // apply() writes the preference asynchronously; the in-memory flag is already current.
        appComponent.getSharedPreferences().edit().putBoolean("key_toolbar", isShowToolbar).apply()
        appComponent.iconLoader.onToolbarToggled(this)
    }

    fun setSearchIcon(searchIcon: TintedIcon?) {
        this.searchIcon = searchIcon
    }

    override fun getSearchIcon(): TintedIcon? {
        return searchIcon
    }

    /**
     * The list is assembled on Dispatchers.Default, and setItems and setSections run only after
     * withContext returns. Example: 3 apps for a user without pro give header, 3 apps, STREAM,
     * PRO_UPGRADE and SETTINGS, which is 7 items; a pro user gets 6.
     */
    override suspend fun updateHSIListAndScrollbarAsync() {
        val parser =
            withContext(Dispatchers.Default) {
                val allApps = appComponent.getModel().getHomeItems().getAllItems()
                val res = SectionedItemList(appComponent, allApps.size)
                res.addSection(SectionLabel(1))
                // Always index 0; onAppsUpdated replaces the item at that index.
                res.addItem(adapterRef.get())
                for (item in allApps) {
                    val holder = ScrollbarHolder(appComponent, 0, item)
                    val entry =
                        if (item is ShortcutInfo2) appComponent.notificationManager
                            .applyNotification(holder) else holder
                    res.addItem(entry)
                }
                res.addItem(
                    LauncherActionItem(
                        appComponent,
                        LauncherActionItem.ActionType.STREAM
                    )
                )
                // Added only when billing says not pro, so it sits between STREAM and SETTINGS.
                if (!appComponent.getBilling().getState().isPro) {
                    res.addItem(
                        LauncherActionItem(
                            appComponent,
                            LauncherActionItem.ActionType.PRO_UPGRADE
                        )
                    )
                }
                res.addItem(
                    LauncherActionItem(
                        appComponent,
                        LauncherActionItem.ActionType.SETTINGS
                    )
                )
                return@withContext res
            }
        setItems(parser.items)
        setSections(parser.sectionList)
    }

    override fun onAppsUpdated(metrics: FavoritesLayoutMetrics) {
        // If the list is still empty, nothing is replaced; the next build takes this row from
        // adapterRef.
        val row = ScrollbarRow(appComponent, metrics.cellAreaPadding)
        adapterRef.set(row)
        if (!getItemList().isEmpty()) {
            getItemList().set(0, row)
            if (pager.isCurrent(this)) {
                pager.setCurrentPage(0)
            }
        }
    }

    /** An app was hidden or shown again (the feed of type 9): the list is built again. */
    override fun onItemChanged(feedType: Int) = refreshList()

    /** The apps' rows changed, as after a rename: the list is built again. */
    override fun applyItemDiff(added: List<out ItemInfo2>?, updated: List<out ItemInfo2>?, removed: List<out ItemInfo2>?) =
        refreshList()

    override fun isWorkspaceEnabled(): Boolean {
        return false
    }

    override fun isContentScrollable(): Boolean {
        return true
    }
}
