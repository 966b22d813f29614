/*
 * Drives the add-to-favorites list screen in two modes, chosen by whether an OnboardingPresenter
 * is passed. With a presenter, the screen is editable, takes its colors from the wallpaper and
 * hands completion to the presenter. Without one, it writes the chosen items into saved settings.
 * Each selection change is checked against a range of one to eight items: outside that range a
 * dialog is shown, and inside it the items are committed.
 */
package unnamed

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent

class AddToFavoritesAction(
    appComponent: AppComponent,
    private val favorites: OnboardingPresenter?,
) : BaseListScreen(
    appComponent,
    ScreenType.ADD_TO_FAVORITES,
    appComponent.saveManager.settings.itemList,
    true
) {

    /**
     * In onboarding, editing is always on; otherwise the base screen decides.
     */
    override val isReadOnly: Boolean
        get() = if (favorites != null) false else super.isReadOnly

    private val hasFavorites = favorites != null

    override val colorScheme: WallpaperColorScheme? = if (hasFavorites) {
        WallpaperColorScheme.fromContext(appComponent.context)
    } else null

    override val createHeaderItem: ListHeader
        get() = HeaderItem(appComponent, 1)

    override val isFavoriteMode: Boolean
        get() = hasFavorites


    /**
     * The two branches never both run: onboarding defers to the presenter and skips the settings
     * write.
     */
    fun addSelectedToFavorites() {
        if (favorites != null) {
            // onboarding: the presenter completes the setup
            favorites.finishSetup()
        } else {
            // in-app add to favorites
            appComponent.saveManager.settings.update(fullItems)
            // Settings are updated before configLoader.save so that the saved config contains the
            // new list.
            appComponent.configLoader.save()
        }
    }

    public override fun onSelectionChanged(selectedItems: List<ItemInfo2>) {

        val itemCount = selectedItems.size

        // Example: 0 items shows the no-favorites dialog, 9 shows the too-many dialog, and 3
        // commits.
        if (itemCount == 0) {
            appComponent.actionDispatcher.dispatch(
                ActionType.SHOW_ADD_TO_FAVORITES_NO_FAVORITES_DIALOG
            )
        } else if (itemCount > 8) {
            appComponent.actionDispatcher.dispatch(
                ActionType.SHOW_ADD_TO_FAVORITES_TOO_MANY_FAVORITES_DIALOG
            )
        } else {
            addSelectedToFavorites()
        }

    }

    override val selectionSummary: CharSequence get() {
        // This counts fullItems, not the list passed to onSelectionChanged. Zero uses a separate
        // string instead of the plural resource.
        val itemCount = fullItems.size
        return if (itemCount == 0) {
            appComponent.context.getString(R.string.add_favorites_toolbar_nothing_selected)
        } else {
            appComponent.context.resources.getQuantityString(
                R.plurals.add_favorites_toolbar,
                itemCount,
                itemCount
            )
        }
    }

    companion object
}
