/*
 * Drives a searchable custom icon screen section. setQuery stores the text and builds a
 * SearchCustomIconTask from the current results and cursor, and the task's answer arrives through
 * update, which forwards to onSearchResult. That handler keeps the returned query as the next
 * cursor and the matches as results, then refreshes the list and the screen. onStart shows and
 * locks lia.settings, and onReset unlocks and hides them while clearing query and cursor. Icon
 * drawables are cached by id for the wallpaper drawable source.
 */
package unnamed

import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.settings
import dralalio.launcher.icon.IconList
import dralalio.launcher.icon.IconPackReader

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.LruCache

class CustomIconSearch(
    appComponent: AppComponent,
    private val iconPack: IconPackReader,
    itemInfo: ItemInfo,
    private val iconList: List<IconList>,
    private val callback: SelectCustomIconScreen
) : Section(appComponent, ScreenType.CUSTOM_ICON_SEARCH, emptyArray<Int>(), callback),
    WallpaperDrawableSource {

    override fun isSearchable() = true

    private var searchQuery: String? = null
    private var cursor: String? = null
    private var results: List<CustomIconBinder> = ArrayList()
    private val labelFormatter = LabelFormatter(appComponent)

    /**
     * Holds up to 100 drawables and evicts the least recently used, and a miss in getDrawable
     * returns null.
     */
    private val drawableCache = LruCache<Int, Drawable>(100)

    fun isQueryEmpty() = TextUtils.isEmpty(searchQuery)
    override fun getQueryText(): CharSequence = searchQuery.orEmpty()

    override fun onReset() {
        super.onReset()
        lia.settings.isLocked = false
        lia.settings.isVisible = false
        cursor = null
        searchQuery = null
    }

    override fun getWallpaperIcon() = iconPack
    override fun getDrawable(id: Int) = drawableCache[id]
    override fun setDrawable(id: Int, drawable: Drawable) {
        drawableCache.put(id, drawable)
    }

    override fun onStart() {
        super.onStart()
        lia.settings.isVisible = true
        lia.settings.isLocked = true
        lia.analytics.setScreenName("custom_icon_search")
    }

    override fun onListsUpdated(
        uninstalledBlacklisted: List<ItemInfo>,
        newApps: List<ItemInfo>,
        newNotifications: List<ItemInfo>
    ) = Unit

    fun setQuery(query: String) {
        searchQuery = query
        SearchCustomIconTask(
            lia, this, iconList, results, cursor, query, labelFormatter
        )
    }

    /** [onSearchResult] under the name the search task calls it by. */
    fun update(result: SearchCustomIconTask.SearchResult) = onSearchResult(result)

    fun onSearchResult(result: SearchCustomIconTask.SearchResult) {
        // Drops results when another search is current.
        if (screen.currentSearch != this) return

        cursor = result.query
        results = result.matches

        // Passes a copy so updateResults never shares the list kept in results.
        updateResults(ArrayList(result.matches))

        screen.invalidate()
    }

    override fun setDefaultDrawable(drawable: Drawable?) =
        callback.setDefaultDrawable(drawable)
}
