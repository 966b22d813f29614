/*
 * Lets the user pick a custom icon for one item from an icon pack. updateHSIListAndScrollbarAsync
 * takes the pack's categories from appComponent.iconListCache, or loads them on the IO dispatcher,
 * and lists the first category's icons; reloadCustomIcons needs those categories, so it must run
 * after that load. Resume and pause switch uiSettings.isActive on and off.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.util.LruCache
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.icon.IconList
import dralalio.launcher.icon.IconPackReader
import dralalio.launcher.util.TintedIcon
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SelectCustomIconScreen(
    appComponent: AppComponent,
    private val icon: IconPackReader,
    private val item: ItemInfo2,
) : LauncherScreen(appComponent, ScreenType.CUSTOM_ICON), WallpaperDrawableSource {

    /**
     * Holds up to 100 drawables by the id given to setDrawable; older entries get evicted, so
     * getDrawable can return null for an id that was set earlier.
     */
    private val iconCache = LruCache<Int, Drawable>(100)
    private var customIcons = emptyList<IconList>()

    override val title: CharSequence = context.getText(R.string.app_options_edit_icon)
    override val isEditable = true

    override fun getWallpaperIcon(): IconPackReader = icon

    /** The item whose icon the screen edits. */
    private val selectedItem: ItemInfo2 get() = item

    /**
     * The scrollbar entry is refreshed only when the base class accepts the selection, and that
     * result is returned unchanged.
     */
    override fun applySelection(): Boolean {
        return if (super.applySelection()) {
            appComponent.scrollbar.updateItem(item, selectedItem.needsRefresh())

            true
        } else {
            false
        }
    }

    override fun setDrawable(id: Int, drawable: Drawable) {
        iconCache.put(id, drawable)
    }

    override fun getDrawable(id: Int): Drawable? {
        return iconCache.get(id)
    }

    override fun onPause() {
        super.onPause()

        appComponent.uiSettings.isActive = false
    }

    /**
     * Equality adds the icon pack and the item to the base class check, and hashCode mixes in the
     * same values, so the two stay consistent.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SelectCustomIconScreen) return false
        if (!super.equals(other)) return false

        if (getWallpaperIcon() != other.getWallpaperIcon()) return false
        if (item != other.item) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + getWallpaperIcon().hashCode()
        result = 31 * result + item.hashCode()
        return result
    }

    override fun onResume() {
        super.onResume()

        appComponent.uiSettings.isActive = true
    }

    /** The toolbar's search icon opens the search over the pack's icons ([reloadCustomIcons]). */
    override fun getSearchIcon() = TintedIcon(context, R.drawable.ic_outline_search_24dp)

    override fun onToolbarIconClicked() = reloadCustomIcons()

    /**
     * Does nothing until the categories are loaded, so a toolbar click before that opens no
     * search.
     */
    fun reloadCustomIcons() {
        if (customIcons.isEmpty()) return

        val search = CustomIconSearch(appComponent, getWallpaperIcon(), item, customIcons, this)
        appComponent.configLoader.load(search, canCancel = false)
    }

    /**
     * Stores the drawable, or null, for the item, then calls applySelection so the scrollbar picks
     * up the change.
     */
    override fun setDefaultDrawable(drawable: Drawable?) {
        appComponent.iconPack.setDrawable(item, drawable)

        applySelection()
    }

    /**
     * The result is cached for each icon pack, so later loads for the same pack skip
     * loadCategories.
     */
    private suspend fun loadCustomIcons(): List<IconList> = withContext(Dispatchers.IO) {
        getWallpaperIcon().loadCategories()
    }.also { icons ->
        appComponent.iconListCache.put(getWallpaperIcon(), icons)
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        val icons = appComponent.iconListCache.get(getWallpaperIcon()) ?: loadCustomIcons()
        customIcons = icons
        // If there is no category or its icon list is null, an empty list is set.
        val items = customIcons.firstOrNull()?.let { category ->
            category.icons?.map {
                CustomIconBinder(appComponent, this, it)
            }
        } ?: ArrayList<CustomIconBinder>(0)

        setItems(items)
    }

    override fun onListsChanged(hidden: List<ItemInfo2>, starred: List<ItemInfo2>, items: List<ItemInfo2>) { }

}
