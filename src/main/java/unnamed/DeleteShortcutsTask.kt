package unnamed

import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.util.TimedKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Deletes the apps and shortcuts of packages that are gone for good, with their launches, and drops
 * their items from the model.
 */
class DeleteShortcutsTask(private val launcher: Launcher, private val keys: List<TimedKey>) {

    init {
        // The deletes run on the IO dispatcher; commit runs after it returns, back on the
        // launcher's own context.
        launcher.launch {
            withContext(Dispatchers.IO) {
                deleteRows()
            }.commit()
        }
    }

    private fun deleteRows(): ModelWriter {
        val base = launcher.database
        val writer = ModelWriter(launcher)
        val records = ArrayList<PackedIntPair>()
        for ((key, user) in keys) {
            // Each table has its own try, so one failure is logged while the other table and keys
            // still run.
            try {
                val appDao = base.historyDao
                val ids = appDao.getIdsByPackage(key, user)
                if (ids.isNotEmpty()) {
                    ids.forEach { records.add(PackedIntPair(it, 0)) }
                    appDao.deleteByIds(ids)
                }
            } catch (e: Exception) {
                ErrorReporter.logExceptionDetails(e)
            }
            try {
                val cacheDao = base.cacheDao
                val ids = cacheDao.queryIds(key, user)
                if (ids.isNotEmpty()) {
                    ids.forEach { records.add(PackedIntPair(it, 2)) }
                    cacheDao.deleteIds(ids)
                }
            } catch (e: Exception) {
                ErrorReporter.logExceptionDetails(e)
            }
        }
        try {
            base.pageDao.removeAll(records)
        } catch (e: Exception) {
            ErrorReporter.logExceptionDetails(e)
        }
        writer.addAll(records)
        return writer
    }
}
