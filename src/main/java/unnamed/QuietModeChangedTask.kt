/*
 * When constructed, syncs the suspended flag of a user's suggested items with that user's
 * quiet-mode state, persists each item, and queues the ones that have a saved shortcut into a
 * ModelWriter, which is executed afterwards in the launcher's coroutine scope.
 */
package unnamed

import android.os.UserHandle
import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.AppItemFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuietModeChangedTask(
  private val launcher: Launcher,
  private val userHandle: UserHandle
) {
  init {
    // Collects the changes on a dispatcher, then executes them in the launcher's scope.
    launcher.launch {
      // The database work runs on the IO dispatcher, and execute() is called only after
      // withContext returns the fully built writer.
      withContext(Dispatchers.IO) {
        collectRestoreTasks()
      }.execute()
    }
  }

  fun collectRestoreTasks(): ModelWriter {
    val modelWriter = ModelWriter(launcher)

    val factory = AppItemFactory(launcher)
    // Quiet mode is read once per call, so every item in the loop gets the same flag value.
    val areItemsSuspended = launcher.userManager.database.isQuietModeEnabled(userHandle)
    val allLabelsDao = launcher.database.storage

    for (suggested in allLabelsDao.findByIds(launcher.userManager.suggestedIds(userHandle))) {
      val appItem = launcher.saveStore.findShortcut(suggested.id)
      factory.setSuspendedFlag(suggested, areItemsSuspended)
      // A failed update is only logged, so the loop continues and this item can still be queued
      // below.
      try {
        allLabelsDao.update(suggested)
      } catch (e: Exception) {
        ErrorReporter.logExceptionDetails(e)
      }
      // Items with no matching shortcut in saveStore are still updated but are not queued.
      if (appItem != null) {
        modelWriter.add(ModelWriter.Entry(appItem, suggested), false)
      }
    }

    return modelWriter
  }
}
