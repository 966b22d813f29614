/*
 * Keeps a feed of items and serves a derived list of repository saves. That list is a copy of the
 * saves, passed with this feed's itemList and an ItemInfo2 comparator through
 * LauncherUtil.removeAll. The result is cached in an AtomicReference, keyed by the identity of the
 * repository list. Each item mutation override empties the cache before delegating, because the
 * result depends on itemList.
 */
package unnamed

import dralalio.launcher.core.CoreScope
import dralalio.launcher.savesystem.SaveRepository
import dralalio.launcher.util.LauncherUtil
import java.util.concurrent.atomic.AtomicReference

class CachedSortedSaveAdapter(
    feedManager: FeedManager,
    private val saveRepository: SaveRepository,
    coreScope: CoreScope,
) : BaseFeed(feedManager, coreScope, 9, 0) {


    private var sortedCache = AtomicReference<SortCacheEntry?>(null)

    private fun clearCache() {
        sortedCache.set(null)
    }

    override fun replaceItems(newItems: List<ItemInfo2>) {
        clearCache()
        super.replaceItems(newItems)
    }

    override fun addItems(newItems: List<ItemInfo2>) {
        clearCache()
        super.addItems(newItems)
    }

    override fun removeItems(newItems: List<ItemInfo2>) {
        clearCache()
        super.removeItems(newItems)
    }

    override fun updateItems(newItems: List<ItemInfo2>) {
        clearCache()
        super.updateItems(newItems)
    }


    fun getSortedSaves(): List<ItemInfo2> {
        val saves = saveRepository.allItems
        
        // the cached result is only valid while the repository returns the same list instance
        val cache: SortCacheEntry? = sortedCache.get().let {
            // This compares identity, not equality, so a new list with equal contents still forces
            // a recompute.
            if (it?.sourceList === saves) return@let it
            null
        }
        cache?.let { return it.sortedList }
        
        // Working on a copy leaves the repository list, which is also the cache key, unmodified.
        val sortedItems = saves.toMutableList()
        val comparator = ItemInfo2.getComparator(coreScope)

        LauncherUtil.removeAll(sortedItems, this.itemList, comparator)
        sortedCache.set(SortCacheEntry(saves, sortedItems))

        return sortedItems
    }

    private class SortCacheEntry(
        val sourceList: List<ItemInfo2>,
        val sortedList: List<ItemInfo2>
    )
}
