/*
 * Once constructed, it starts a coroutine in core's scope that deletes the history entries for the
 * given keys and flags them disabled. The database work runs on the IO dispatcher and fills one
 * ModelWriter, whose write() then runs in the coroutine's own context.
 */
package unnamed

import dralalio.launcher.core.LauncherCore
import dralalio.launcher.savesystem.AppItemFactory
import dralalio.launcher.util.TimedKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RemoveDisableTask(
    private val core: LauncherCore,
    private val keys: List<TimedKey>,
) {

    init {
        core.launch {
            // write() runs only after the whole IO block returns, so it sees every queued entry.
            withContext(Dispatchers.IO) { collectDisabled() }.write()
        }
    }

    // Marks the shortcuts of matching history entries as disabled, then deletes those entries.
    private fun collectDisabled(): ModelWriter {
        val database = core.database
        val saveSystem = core.saveStore
        val writer = ModelWriter(core)
        for (key in keys) {
            val library = key.key
            val time = key.time
            // A failure for one key is logged and the loop moves on, and entries already queued
            // stay in the writer.
            try {
                val historyDao = database.historyDao
                // An empty result becomes null, so nothing is flagged or deleted for that key.
                val entities = historyDao.findEntities(library, time).takeIf { it.isNotEmpty() }
                if (entities != null) {
                    val factory = AppItemFactory(core)
                    for (entity in entities) {
                        val shortcut = saveSystem.findShortcut(entity.id)
                        if (shortcut != null) {
                            factory.setDisabledFlag(entity, true)
                            writer.add(ModelWriter.Entry(shortcut, entity), true)
                        }
                    }
                    // Entries without a shortcut are deleted too, though never flagged or queued.
                    historyDao.delete(entities)
                }
            } catch (exception: Exception) {
                ErrorReporter.logExceptionDetails(exception)
            }
        }
        return writer
    }
}
