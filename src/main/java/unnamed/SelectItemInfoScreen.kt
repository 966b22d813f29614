package unnamed

import dralalio.launcher.core.getContext
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.scrollbar.SectionLabel
import dralalio.launcher.scrollbar.SectionedItemList
import dralalio.launcher.util.IdGenerator
import dralalio.launcher.util.TintedIcon
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Base for screens where the user builds an ordered selection: it starts from the given items,
 * lists them with suggestions and all selectable candidates, and hands the result to
 * onSelectionChanged.
 */
abstract class SelectItemInfoScreen(appComponent: AppComponent,
                                    screenType: ScreenType,
                                    private val initialItems: List<ItemInfo2>,
                                    private val reorderable: Boolean)
    : LauncherScreen(appComponent, screenType, arrayOf(4, 9)) {
    /**
     * A copy of initialItems, so setSelected and drag reordering never change the caller's list;
     * its order is the order of the checked rows and of the list that onSelectionChanged receives.
     */
    val selectedItems: MutableList<ItemInfo2> = ArrayList(initialItems)
    /**
     * Set only in updateHSIListAndScrollbarAsync, to the number of candidate rows in the last list
     * that was built.
     */
    var selectedCount = 0
        private set
    override val doneIcon = TintedIcon(context, R.drawable.ic_done_white_24dp)
    private val currentSelectionSection = SectionLabel.create(12, appComponent.getContext().getString(R.string.section_current_selection))
    private val suggestionsSection = SectionLabel.create(6, appComponent.getContext().getString(R.string.add_favorites_suggestions_title))
    /**
     * Passes the starting selection to the subclass as soon as the screen is entered, before the
     * user changes anything.
     */
    override fun onEnter() {
        super.onEnter()
        onSelectionChanged(selectedItems)
    }

    override val selectionSummary: CharSequence
        get() {
            // This local is the size of selectedItems, not the selectedCount property; it both
            // picks the plural form and fills the number into the string.
            val selectedCount = selectedItems.size
            return appComponent.getContext().getResources().getQuantityString(R.plurals.select_apps, selectedCount, selectedCount)
        }

    /**
     * Adding an item that is already selected, or removing one that is not, does nothing and skips
     * refreshList.
     */
    fun setSelected(itemInfo: ItemInfo2, isSelected: Boolean) {
        if (isSelected) {
            if (!selectedItems.contains(itemInfo)) {
                selectedItems.add(itemInfo)
                refreshList()
            }
        } else if (selectedItems.remove(itemInfo)) {
            refreshList()
        }
    }

    /**
     * Sorts a copy with LaunchItemComparator and keeps the first 8, so 11 candidates give 8 and 5
     * candidates give all 5, sorted.
     */
    protected open fun trimToMaxItems(list: List<ItemInfo2>): List<ItemInfo2> {
        val safelyInstantiatedList = ArrayList<ItemInfo2>(list)
        safelyInstantiatedList.sortWith(LaunchItemComparator)
        var filteredList: List<ItemInfo2> = safelyInstantiatedList
        if (safelyInstantiatedList.size > 8) {
            filteredList = safelyInstantiatedList.subList(0, 8)
        }
        return filteredList
    }

    /**
     * Only rows whose items are both in selectedItems can swap; the swap is applied to the rows,
     * to selectedItems and to the adapter, so all three stay in the same order.
     */
    override fun onItemMove(from: Int, to: Int): Boolean {
        if (!reorderable) {
            return false
        }
        // Rows that are not BaseScrollbarItem, such as the padding row or the header, refuse the
        // move.
        val fromItem = items[from] as? BaseScrollbarItem ?: return false
        val toItem = items[to] as? BaseScrollbarItem ?: return false
        val fromIndex = selectedItems.indexOf(fromItem.itemInfo)
        val toIndex = selectedItems.indexOf(toItem.itemInfo)
        if (selectedItems.contains(fromItem.itemInfo) && selectedItems.contains(toItem.itemInfo)) {
            Collections.swap(items, from, to)
            Collections.swap(selectedItems, fromIndex, toIndex)
            adapter.onItemMove(from, to)
            return true
        }
        return false
    }

    override suspend fun updateHSIListAndScrollbarAsync() {
        // Snapshot taken before leaving the caller's dispatcher, so a selection change during the
        // background build can't alter this pass.
        val selection: List<ItemInfo2> = ArrayList(selectedItems)
        val result = withContext(Dispatchers.Default) {
            val allValidItems = appComponent.saveManager.saveStore.iterator()
            val candidates: MutableList<ItemInfo2> = ArrayList()
            for (appResolverInfoIcon in allValidItems) {
                if (canSelect(appResolverInfoIcon)) {
                    candidates.add(appResolverInfoIcon)
                }
            }
            val trimmedCandidates = trimToMaxItems(candidates)
            // union keeps the first order and drops duplicates: trimmed [A, B] with initialItems
            // [B, C] gives A, B, C, and with B selected the suggestions are A and C.
            val candidatesWithCurrentSelection = trimmedCandidates.union(initialItems)
            val suggestions: MutableList<ItemInfo2> = ArrayList()
            for (appResolverInfoIcon in candidatesWithCurrentSelection) {
                if (canSelect(appResolverInfoIcon) && !selection.contains(appResolverInfoIcon)) {
                    suggestions.add(appResolverInfoIcon)
                }
            }
            // The capacity adds 2 to the candidate and suggestion counts for the padding row and
            // the header.
            val itemList = SectionedItemList(appComponent,
                    candidates.size + suggestions.size + 2)
            itemList.addItem(ScrollbarRow(appComponent, appComponent.layoutMetrics.cellAreaPadding))
            val header = createHeaderItem()
            if (header != null) {
                itemList.addItem(header)
            }
            // Selected rows come first, checked, under the current-selection label, and are the
            // only rows that can be dragged when reorderable is true.
            for (info in selection) {
                itemList.addItem(SelectItemRow(appComponent, this@SelectItemInfoScreen, info, true, IdGenerator.packedIdWithFlag(info), currentSelectionSection, reorderable))
            }
            for (info in suggestions) {
                itemList.addItem(SelectItemRow(appComponent, this@SelectItemInfoScreen, info, false, IdGenerator.packedIdWithFlag(info), suggestionsSection, false))
            }
            // Every candidate is listed again, checked when it is already selected.
            for (info in candidates) {
                // Id and section label are left at their defaults
                itemList.addItem(SelectItemRow(appComponent, this@SelectItemInfoScreen, info, selection.contains(info), reorderable = false))
            }
            Pair(itemList, candidates.size)
        }
        // These run after withContext returns, so the list and scrollbar are updated on the
        // caller's dispatcher, not on Dispatchers.Default.
        updateHSIList(result.first.items)
        updateScrollbar(result.first.sectionList)
        selectedCount = result.second
    }

    /**
     * Accepts every item by default; overrides run on Dispatchers.Default during the list build.
     */
    open fun canSelect(itemInfo: ItemInfo2?): Boolean {
        return true
    }

    /**
     * Called on entering the screen and when the done icon is tapped, with the live selectedItems
     * list.
     */
    abstract fun onSelectionChanged(items: List<ItemInfo2>)

    /** The toolbar's done icon ends the selection with the items selected. */
    override fun onToolbarIconClicked() = onSelectionChanged(selectedItems)
    /**
     * Delegates to the createHeaderItem property, so a subclass may override either one.
     */
    open fun createHeaderItem(): AppItem? {
        return createHeaderItem
    }

    /** The row over the list, if any. */
    open val createHeaderItem: AppItem? get() = null

    /** The items selected, in their order. */
    val fullItems: List<ItemInfo2> get() = selectedItems

    /** Whether the selection is fixed: the rows show it but are not checked by a tap. By default it is not. */
    open val isReadOnly: Boolean get() = false

    /** Whether the screen selects the favourites. */
    open val isFavoriteMode: Boolean get() = false

    companion object
}
