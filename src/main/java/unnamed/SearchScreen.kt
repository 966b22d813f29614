/*
 * Builds the item list for the launcher's search screen from the current query. With an empty
 * query it shows a scrollbar row, then suggested apps and shortcuts. Otherwise it lists visible
 * and hidden feed entries whose subtitles contain the normalized query, then Sesame shortcut,
 * quick-search and suggestion results, and finally a market search entry. setQuery stores the
 * previous query before updateHSIListAndScrollbarAsync debounces and builds the list on the IO
 * dispatcher. Sesame's asynchronous suggestions come back through onComplete and are used the next
 * time the list is built.
 */
package unnamed

import dralalio.launcher.core.getFeedManager
import dralalio.launcher.core.getSesame
import android.text.TextUtils
import android.util.LruCache
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.SearchHighlight
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import ninja.sesame.lib.bridge.v1.SearchResults
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.SuggestOnComplete

/**
 * Registers itself as the SuggestOnComplete callback for Sesame searches, so late suggestion
 * results land in lastResults.
 */
class SearchScreen(component: AppComponent) : LauncherScreen(component, ScreenType.SEARCH,
        arrayOf(9)), SuggestOnComplete {
    override fun isSearchable(): Boolean {
        return searchable
    }

    private val searchable: Boolean = true
    private var query: String = ""
    /**
     * Compared with query to count how many characters the latest edit added, which decides the
     * debounce.
     */
    private var previousQuery: String = ""
    /**
     * Always placed first in every non-empty list, so every "first real item" check compares
     * against a size of 1.
     */
    private val searchItem: ScrollbarRow
    private val appStore: AppStore
    private var lastResults: SearchResults? = null
    /**
     * Keyed by Sesame shortcut id and holding 10 entries, so a shortcut seen again reuses its item
     * and id until it is evicted.
     */
    private val shortcutCache: LruCache<String, SesameShortcutItem> = LruCache<String, SesameShortcutItem>(10)
    private val idCounter: AtomicInteger = AtomicInteger(0)
    private val queryNormalizer: LabelFormatter

    /**
     * A non-empty query is pushed to the search history before both query fields are cleared, so
     * an empty query adds nothing.
     */
    override fun resetState() {
        super.resetState()
        component.getSearchState().setImageLoaded(false)
        if (!TextUtils.isEmpty(query)) {
            component.getSearchHistory().push(query)
        }
        query = ""
        previousQuery = ""
    }

    override fun onComplete(results: SearchResults) {
        val previous: SearchResults? = lastResults
        // `&&` binds tighter than `||`, so a result replaces the stored one only if none is stored
        // or it has both a higher iter and a different queryTerm; iter 4 for "ab" after iter 3 for
        // "ab" is dropped.
        if (previous == null || previous.iter < results.iter && previous.queryTerm != results.queryTerm) {
            lastResults = results
            updateScrollbar()
        }
    }

    override fun getQuery(): CharSequence {
        return query
    }

    fun isQueryEmpty(): Boolean {
        return query.isEmpty()
    }

    /**
     * Returns an empty list when there are no recents, apps or shortcuts. Otherwise it returns the
     * scrollbar row, then app suggestions, then Sesame shortcuts.
     */
    private suspend fun getEmptyQueryHsiList(): List<AppItem>? {
        return withContext(Dispatchers.IO) {
            val recents: List<Int> = component.getRecents().getItems()
            val apps: Collection<Int> = component.getSesame().getApps()
            val shortcuts: List<SesameShortcut> = component.getSesame().getShortcuts()
            val hasRecentAppsOrApps: Boolean = !recents.isEmpty() || !apps.isEmpty()
            if (!hasRecentAppsOrApps && shortcuts.isEmpty()) {
                return@withContext ArrayList<AppItem>(0)
            }
            val displayedEntries: List<ItemInfo> = appStore.getSourceFeed().getDisplayedEntries()
            val items: MutableList<AppItem> = ArrayList<AppItem>()
            items.add(searchItem)
            val helpfulItemSize: Int = items.size
            if (hasRecentAppsOrApps) {
                // Recents come before apps in the joined list, so with 2 recents and 3 apps,
                // indexes 0 and 1 get the recently-installed highlight.
                items.addAll((recents + apps).mapIndexedNotNull { i, appId ->
                    var shortcut: ShortcutInfo? = component.getShortcutStore()
                            .getShortcut(appId)
                    var item: SearchHintItem? = null
                    if (shortcut != null) {
                        // Only draggable apps that are not already displayed are suggested
                        shortcut = if (shortcut.isDraggable && !displayedEntries.contains(shortcut)) shortcut else null
                        if (shortcut != null) {
                            item = SearchHintItem(component, shortcut, if (i < recents.size) SearchHighlight.SE_HI_RECENTLY_INSTALLED else SearchHighlight.SE_HI_NONE)
                        }
                    }
                    item
                })
            }
            for (shortcut in shortcuts) {
                // Only the first shortcut gets the hotkey highlight, and only when no app
                // suggestion was added before it.
                val hlTag: SearchHighlight = if (items.size == helpfulItemSize) SearchHighlight.SE_HI_OPEN_HOTKEY else SearchHighlight.SE_HI_NONE
                val shortcutItem: SesameShortcutItem? = toSearchItem(shortcut)
                if (shortcutItem != null) {
                    items.add(SearchHintItem(component, shortcutItem, hlTag))
                }
            }
            items
        }
    }

    /**
     * previousQuery must be saved before query is replaced, or the debounce would see no added
     * characters.
     */
    fun setQuery(query: String) {
        previousQuery = this.query
        this.query = query
        refreshQuery()
    }

    /**
     * A one-character token must be a prefix of the subtitle; a longer token may match anywhere.
     * For example, "m" matches "maps" at 0 but not "camera", while "me" matches "camera" at 2.
     */
    private fun matchEntry(entry: ItemInfo, token: String, firstCharOnly: Boolean): SearchMatch? {
        if (firstCharOnly && !entry.getSubtitle().startsWith(token)) {
            return null
        }
        val matchIdx: Int = entry.getSubtitle().indexOf(token)
        return if (matchIdx != -1) SearchMatch(entry, matchIdx) else null
    }

    /**
     * Sorts by match position ascending, so entries whose match comes earlier in the subtitle are
     * listed first. The indexes are never negative, so the subtraction does not overflow.
     */
    class SearchMatch(val entry: ItemInfo, private val index: Int) : Comparable<SearchMatch> {
        override operator fun compareTo(other: SearchMatch): Int {
            return index - other.index
        }
    }

    /**
     * Returns null when the coroutine is no longer active, which tells the caller to keep the
     * current list. The order is: visible matches, hidden matches, Sesame shortcuts, one quick
     * search, suggestions, then market search.
     */
    private fun buildResults(searchTerm: String, searchResults: SearchResults?, coroutineScope: CoroutineScope): List<AppItem>? {
        val token: String = queryNormalizer.format(searchTerm)
        // Decided from the normalized token, not from the raw term, so normalization changes which
        // path a query takes.
        val firstCharOnly = token.length == 1
        val allEntries: List<ItemInfo> = appStore.getSourceFeed().getEntries()
        val matches: MutableList<SearchMatch> = ArrayList(allEntries.size)
        for (entry in allEntries) {
            val match: SearchMatch? = matchEntry(entry, token, firstCharOnly)
            if (match != null) {
                matches.add(match)
            }
        }
        matches.sort()
        val hiddenEntries: List<ItemInfo> = appStore.getSourceFeed().getHiddenEntries()
        val hiddenMatches: MutableList<SearchMatch> = ArrayList(hiddenEntries.size)
        for (entry in hiddenEntries) {
            val match: SearchMatch? = matchEntry(entry, token, firstCharOnly)
            if (match != null) {
                hiddenMatches.add(match)
            }
        }
        hiddenMatches.sort()
        // Checked before and after the Sesame call so that cancelled work does not build a stale
        // list.
        if (!coroutineScope.isActive) {
            return null
        }
        // A one-character token skips Sesame entirely. Asynchronous suggestions are requested only
        // for raw terms of two or more characters.
        val sesameResults: SearchResults? = if (!firstCharOnly) component.getSesame().search(searchTerm, if (searchTerm.length >= 2) this else null) else null
        if (!coroutineScope.isActive) {
            return null
        }
        val items: MutableList<AppItem> = ArrayList<AppItem>()
        items.add(searchItem)
        val helpfulItemCount: Int = items.size
        for (match in matches) {
            // Only the first visible match gets the hotkey highlight. Later items in the list can
            // get it only if no visible match was added.
            items.add(SearchHintItem(component, match.entry,
                    if (items.size == helpfulItemCount) SearchHighlight.SE_HI_OPEN_HOTKEY else SearchHighlight.SE_HI_NONE))
        }
        for (match in hiddenMatches) {
            items.add(SearchHintItem(component, match.entry, SearchHighlight.SE_HI_HIDDEN))
        }
        if (sesameResults != null && sesameResults.shortcutResults != null) {
            for (shortcut in sesameResults.shortcutResults) {
                val shortcutItem: SesameShortcutItem? = toSearchItem(shortcut)
                if (shortcutItem != null) {
                    val hlTag: SearchHighlight = if (items.size == helpfulItemCount) SearchHighlight.SE_HI_OPEN_HOTKEY else SearchHighlight.SE_HI_NONE
                    items.add(SearchHintItem(component, shortcutItem, hlTag))
                }
            }
        }
        // Only the first quick-search result is used; the rest are ignored.
        val quickSearch: SesameShortcut? = if (sesameResults == null || sesameResults.quickSearchResults == null) null else sesameResults.quickSearchResults.firstOrNull()

        if (quickSearch != null) {
            val quickSearchItem: SesameShortcutItem? = toSearchItem(quickSearch)
            if (quickSearchItem != null) {
                val hlTag: SearchHighlight = if (items.size == helpfulItemCount) SearchHighlight.SE_HI_OPEN_HOTKEY else SearchHighlight.SE_HI_NONE
                items.add(SearchHintItem(component, quickSearchItem, hlTag))
            }
        }
        // searchResults is the stored onComplete result, which may belong to an earlier query
        // term.
        if (searchResults != null && searchResults.suggestions != null) {
            for (shortcut in searchResults.suggestions) {
                val item: SesameShortcutItem? = toSearchItem(shortcut)
                val shortcutItem: SearchHintItem? = if (item != null) {
                    val hlTag: SearchHighlight = if (items.size == helpfulItemCount) SearchHighlight.SE_HI_OPEN_HOTKEY else SearchHighlight.SE_HI_NONE
                    SearchHintItem(component, item, hlTag)
                } else {
                    null
                }
                if (shortcutItem != null) {
                    items.add(shortcutItem)
                }
            }
        }
        if (!firstCharOnly) {
            items.add(MarketSearchItem(component, searchTerm))
        }
        return items
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        val term: String = query
        // An empty query skips debouncing and matching and shows the suggestion list instead.
        if (term.length == 0) {
            val emptyQueryItems: List<AppItem>? = getEmptyQueryHsiList()
            if (emptyQueryItems != null) {
                updateItems(emptyQueryItems)
            }
            return
        }
        // Debounce small edits, except when the query length is a power of two
        if ((term.length and (term.length - 1)) != 0) {
            val addedCharCount: Int = term.length - previousQuery.length
            if (addedCharCount <= 2) {
                delay(500)
            }
        }
        // A null result from buildResults means the work was cancelled, and the displayed items
        // stay as they were.
        val items: List<AppItem> = withContext(Dispatchers.IO) {
            buildResults(term, lastResults, this)
        } ?: return
        updateItems(items)
    }

    private fun nextId(): Int {
        // The first id handed out is 1.
        return idCounter.incrementAndGet()
    }

    /**
     * Shortcuts without an id return null and are left out of every list.
     */
    private fun toSearchItem(sesameShortcut: SesameShortcut): SesameShortcutItem? {
        return if (sesameShortcut.id != null) {
            var shortcutItem: SesameShortcutItem? = shortcutCache.get(sesameShortcut.id)
            if (shortcutItem == null) {
                shortcutItem = SesameShortcutItem(component, sesameShortcut, nextId())
                shortcutCache.put(sesameShortcut.id, shortcutItem)
            }
            shortcutItem
        } else null
    }

    /**
     * Runs after the property initializers above; searchItem's height comes from the toolbar
     * bottom in the layout metrics.
     */
    init {
        searchItem = ScrollbarRow(component, component.layoutMetrics.toolbarBottom)
        appStore = component.getFeedManager()
        queryNormalizer = LabelFormatter(component)
    }

    companion object
}
