/*
 * Hides shortcuts and clears stored entries for each key and time pair, starting on construction.
 * The work runs on the IO dispatcher, and the returned ModelWriter is committed afterwards in the
 * launch context. For each key it queries history, cache and profile rows, each in its own try
 * block, so one failing store is logged without skipping the others.
 */
package unnamed

import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.AppItemFactory
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.util.TimedKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HideShortcutsTask(private val launcher: Launcher, private val keys: List<TimedKey>) {

    init {
        launcher.launch {
            withContext(Dispatchers.IO) {
                removeHidden()
            }.commit()
        }
    }

    private fun removeHidden(): ModelWriter {
        val base = launcher.database
        val storage = launcher.saveStore
        val writer = ModelWriter(launcher)
        // Ids are tagged by source: 2 for cache rows and 1 for profile rows. History ids go only
        // to the writer, tagged 0.
        val saveCache = ArrayList<PackedIntPair>()
        for ((key, time) in keys) {
            try {
                val historyDao = base.historyDao
                val histories = historyDao.query(key, time).takeIf { it.isNotEmpty() }
                if (histories != null) {
                    val factory = AppItemFactory(launcher)
                    for (history in histories) {
                        // History rows with no saved item are skipped, but they are still deleted
                        // with the batch below.
                        storage.findItemById(history.id) ?: continue
                        factory.setHiddenFlag(history, true)
                        writer.add(PackedIntPair(history.id, 0))
                    }
                    historyDao.delete(histories)
                }
            } catch (e: Exception) {
                ErrorReporter.logExceptionDetails(e)
            }
            try {
                val cacheDao = base.cacheDao
                val ids = cacheDao.queryIds(key, time).takeIf { it.isNotEmpty() }
                if (ids != null) {
                    ids.forEach { saveCache.add(PackedIntPair(it, 2)) }
                    cacheDao.deleteIds(ids)
                }
            } catch (e: Exception) {
                ErrorReporter.logExceptionDetails(e)
            }
            try {
                val profileDao = base.profileDao
                val ids = profileDao.queryIds(key, time).takeIf { it.isNotEmpty() }
                // Profile ids are only queued for page removal; their rows stay.
                ids?.forEach { saveCache.add(PackedIntPair(it, 1)) }
                // don't delete profile
            } catch (e: Exception) {
                ErrorReporter.logExceptionDetails(e)
            }
        }
        // Runs once after all keys are processed. If it fails, saveCache is still added to the
        // writer.
        try {
            base.pageDao.removeAll(saveCache)
        } catch (e: Exception) {
            ErrorReporter.logExceptionDetails(e)
        }
        writer.addAll(saveCache)
        return writer
    }

}
