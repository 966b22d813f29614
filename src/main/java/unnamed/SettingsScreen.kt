package unnamed

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.scrollbar.SectionedItemList
import dralalio.launcher.util.TintedIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The hidden apps (the blacklist, the feed of type 9), opened from the settings or the list's
 * action row: each app is listed so it can still be opened; back returns to the settings.
 */
class SettingsScreen(appComponent: AppComponent) : Section(appComponent, ScreenType.BLACKLIST, arrayOf(9)) {

    override val title: CharSequence = context.getText(R.string.category_blacklist)

    /** The toolbar's icon adds apps to the hidden ones, see [BlacklistAddAction]. */
    override val model = TintedIcon(context, R.drawable.ic_add_white_24dp)

    override fun onToolbarIconClicked() {
        addAction(BlacklistAddAction(appComponent, pager.config))
    }

    override fun onItemChanged(feedType: Int) = refreshList()

    override fun openLauncherSettings(): Boolean {
        ActionDispatcher.dispatch(appComponent.context, ActionType.LAUNCH_SETTINGS)
        return true
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        val list = withContext(Dispatchers.Default) {
            val hidden = appComponent.saveManager.sourceFeed.itemList
            val result = SectionedItemList(appComponent, hidden.size + 1)
            result.addSection(SectionLabel(1))
            result.addItem(ScrollbarRow(appComponent, appComponent.layoutMetrics.toolbarBottom))
            for (item in hidden.sortedWith(ItemInfo2.getComparator(appComponent))) {
                result.addItem(ScrollbarHolder(appComponent, 0, item))
            }
            result
        }
        setItems(list.items)
        setSections(list.sectionList)
    }
}

/** What the hidden apps' screen gives the screen that picks them: the screen manager's settings. */
typealias ScreenConfig = HomeScreenManager.Config

/** The selection of the favourites, see [AddToFavoritesAction]; without a presenter it is the one of the app. */
typealias DetailScreen = AddToFavoritesAction
