package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * The list's rows start a drag through the event hub: [event] (START_DRAG) goes to the home
 * activity with [holder], whose drag controller picks the row up.
 */
fun ActionDispatcher.startDrag(event: Destination, holder: RecyclerView.ViewHolder) = dispatchWithExtra(event, holder)

/** The rows [start] to [start] + [count] changed; see [HomeScreenManager.notifyRangeChanged]. */
fun HomeScreenManager.notifyItemRangeChanged(start: Int, count: Int) = notifyRangeChanged(start, count)

/** The screen manager that shows this screen ([Section.pager]), as the icon search reads it. */
val Section.screen: HomeScreenManager get() = pager

/** The screen the manager shows now; a search result for another is dropped. */
val HomeScreenManager.currentSearch: Screen get() = activeScreen()

/** Shows the current screen's items again, see [HomeScreenManager.loadItems]. */
fun HomeScreenManager.invalidate() = loadItems()

/** The results of a search become the screen's items, see [Section.setItems]. */
fun Section.updateResults(results: List<AppItem>) = setItems(results)

/** The usage level the ranking task sets (spanX), as the usage dump orders and labels the items by it. */
val ItemInfo2.index: Int get() = getSpanX()

/** The line of explanation the add-to-favorites list shows at its top. */
typealias HeaderItem = SectionHintItem
typealias ListHeader = SectionHintItem
