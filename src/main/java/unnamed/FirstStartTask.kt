/*
 * Builds the first-run app list. Construction launches a coroutine that does the work on the IO
 * dispatcher: it turns each entry from queryShortcuts into an app entity, posts fractional
 * progress, clears several tables, stores the new entities and refreshes the cache. The cache's
 * items then go back to the presenter together with the state manager.
 */
package unnamed

import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.DataSnapshot
import dralalio.launcher.savesystem.AppItemFactory
import dralalio.launcher.savesystem.queryShortcuts
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.util.SystemStateManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FirstStartTask(
    private val container: AppComponent,
    private val viewModel: OnboardingPresenter
) {

    private val appLoader = SystemStateManager(container)

    private val progress = viewModel.progress


    init {
        SystemStateManager.initialize(container)

        container.launch {
            // withContext keeps the query and database work off the launching context, and the
            // result comes back to it for onItemsLoaded.
            val list = withContext(Dispatchers.IO) {
                loadApps()
            }
            viewModel.onItemsLoaded(list, appLoader)
        }
    }

    private fun loadApps(): List<ItemInfo2> {
        val dataBase: DataBase = container.database
        val appDao = dataBase.historyDao

        val recentProviderAuthorities = getProviderAuthorities(container)
        val flags = container.queryFlags
        val allApps = flags.queryShortcuts()

        val items = ArrayList<AppEntity>(allApps.size)
        // Ids are given out consecutively from 1 to created items only.
        var id = 1
        val totalItems = allApps.size
        var steppedItems = 0

        val itemFactory = AppItemFactory(container, recentProviderAuthorities)
        allApps.forEach { activity ->

            try {
                // Activities the factory can't turn into an item are skipped without using up an id
                val item = itemFactory.createAppItem(activity, id)
                if (item != null) {
                    items.add(item)

                    id++
                }
            } catch (e: Exception) {
                ErrorReporter.logException(e)
            }

            steppedItems++
            progress.postValue(steppedItems.toFloat() / totalItems)
        }

        // Each clear has its own try, so one failure doesn't stop the next.
        try {
            dataBase.pageDao.clear()
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }

        try {
            dataBase.cacheDao.clear()
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }

        try {
            dataBase.profileDao.clear()
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }

        // These share one try: if slotDao.clear throws, the old apps stay and nothing is inserted.
        try {
            dataBase.slotDao.clear()
            appDao.clear()
            appDao.insertAll(items)
        } catch (e: Exception) {
            ErrorReporter.logException(e)
        }

        val cache = container.cache
        // The snapshot is built only after the writes above.
        cache.put(DataSnapshot(container.database))
        cache.refresh()

        return cache.allItems
    }
}
