package unnamed

import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.Entry

/**
 * The home screen in edit mode: the same rows as [home], which the user moves and resizes; back
 * returns to the home screen.
 */
class EditScreen(appComponent: AppComponent, private val home: HomeScreen) :
    Section(appComponent, ScreenType.HOME_EDIT, parent = home) {

    override fun buildItems(): List<AppItem> = home.items

    override fun handleBack() = pager.showHome()

    /** The home screen's top padding changed while editing: the list is clipped again under the toolbar. */
    fun updateClipBounds() = appComponent.iconLoader.updateClipBounds()

    /** The home screen's items changed: the list shows them again while this screen is shown. */
    fun setEntries(list: List<Entry>) {
        if (isVisible()) {
            pager.loadItems()
        }
    }
}

/** The name the resize dialog uses for [EditScreen]. */
typealias EditHomeScreen = EditScreen
