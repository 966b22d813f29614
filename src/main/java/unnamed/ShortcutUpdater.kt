/*
 * Reconciles the stored shortcut cache with the shortcuts the system currently reports, as soon as
 * the object is constructed. Each pending key is handled in turn: stored entries come from the
 * cache DAO and fresh ones from the ShortcutController. syncShortcuts pairs them by user and
 * shortcut id and sends each case to updateShortcut, removeShortcut or addShortcut. Each of these
 * writes the database first, then mirrors pinned changes through the shared ModelWriter.
 */
package unnamed

import android.os.UserHandle
import dralalio.launcher.core.AppComponent
import dralalio.launcher.savesystem.ShortcutController
import dralalio.launcher.savesystem.ShortcutEntityFactory
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.util.TimedKey
import dralalio.launcher.util.UniqueList
import dralalio.launcher.util.reportError

class ShortcutUpdater(
        private val launcher: AppComponent,
        shortcutController: ShortcutController,
        pendingChanges: UniqueList<TimedKey>) {

    private val shortcutDao: CacheDao = launcher.database.getCacheDao()
    private val labelFormatter = LabelFormatter(launcher)
    val modelWriter: ModelWriter

    init {
        // Assigned before the loop because the helpers it calls use modelWriter, which would
        // otherwise still be unset.
        modelWriter = ModelWriter(launcher)

        val logMessage = "updatingShortcuts of packages: $pendingChanges"
        for (change in pendingChanges) {
            val serial = change.serial
            // When the serial maps to no user handle, the fresh list below is empty, so every
            // stored entry of that package is removed.
            val userHandle: UserHandle? = launcher.userManager.getUserHandle(serial)
            val managedApps: List<AppEntry>

            try {
                // If loading fails, the change is reported and skipped, and its stored shortcuts
                // stay untouched.
                managedApps = shortcutDao.getShortcutsForPackage(change.key, serial)
            } catch (e: Exception) {
                reportError(e)
                continue
            }

            managedApps.syncShortcuts(
                    if (userHandle != null)
                        ArrayList(shortcutController.getShortcutEntries(change.key, userHandle))
                    else
                        ArrayList<AppEntry>(0)
            )
        }
    }

    private fun removeShortcut(entry: AppEntry) {
        try {
            val id = shortcutDao.findShortcutId(entry.packageName, entry.user, entry.shortcutId)
            if (id != null) {
                shortcutDao.deleteShortcut(id)

                val database: DataBase = launcher.database
                database.getPageDao().setPageKind(id, 2)
                launcher.database.getPageDao().setPageKind(id, 2)

                // Only pinned entries touch the slot table and the model; both are addressed by
                // the pair (id, 2).
                if (entry.isPinned) {
                    database.getSlotDao().updateSlot(PackedIntPair(id, 2).pack(), 1)

                    modelWriter.removePinnedEntry(PackedIntPair(id, 2))
                }
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so one bad entry does not stop the rest of the
            // sync.
            ErrorLogger.logExceptionDetails(e)
        }

    }

    private fun addShortcut(entry: AppEntry) {
        try {
            val entity = ShortcutEntityFactory.buildAppItem(launcher, labelFormatter, entry, false)
            shortcutDao.insertShortcut(entity)

            if (entry.isPinned) {
                // The id is looked up again after insertion because the built entity does not
                // carry it yet; a missing id throws into the catch below.
                val id = shortcutDao.findShortcutId(entity.title, entity.token, entity.expiryTime)
                        ?: error("id is null")

                entity.kind = id

                modelWriter.addItem(ShortcutItem(launcher, entity))
            }
        } catch (e: Exception) {
            reportError(e)
        }
    }

    private fun updateShortcut(oldEntry: AppEntry, newEntry: AppEntry) {
        try {
            val oldShortcutEntity = shortcutDao.getShortcut(
                    oldEntry.packageName,
                    oldEntry.user,
                    oldEntry.shortcutId) ?: throw RuntimeException("oldShortcutEntity is null")

            val entity = ShortcutEntityFactory.buildAppItem(launcher, labelFormatter, newEntry, false, null)
            ShortcutEntityFactory.copyItemFields(oldShortcutEntity, entity)
            shortcutDao.updateShortcut(entity)

            // Pinned before and after enqueues an update, flagged when the label changed; newly
            // pinned adds an item; no longer pinned removes the pinned entry.
            if (newEntry.isPinned) {
                if (oldEntry.isPinned) {
                    val oldItem = launcher.saveStore.findShortcutById(entity.kind)

                    if (oldItem != null) {
                        modelWriter.enqueueUpdate(ModelWriter.Update(
                                oldItem, entity), entity.label != oldShortcutEntity.label)
                    }
                } else {
                    modelWriter.addItem(ShortcutItem(launcher, entity))
                }
            } else if (oldEntry.isPinned) {
                modelWriter.removePinnedEntry(PackedIntPair(entity.kind, 2))
            }
        } catch (e: Exception) {
            ErrorLogger.logExceptionDetails(e)
        }

    }

    private fun List<AppEntry>.syncShortcuts(updatedEntries: MutableList<AppEntry>) {
        for (oldEntry in this) {

            // index of the last matching fresh entry, or -1 when the stored one is gone
            var matchingIndex = -1

            for ((index, newEntry) in updatedEntries.withIndex()) {
                if (oldEntry.user == newEntry.user && oldEntry.shortcutId == newEntry.shortcutId) {
                    if (oldEntry.version != newEntry.version
                            || oldEntry.isPinned != newEntry.isPinned) {
                        updateShortcut(oldEntry, newEntry)
                    }

                    // If several fresh entries match, each differing one triggers an update, but
                    // only the last is removed from the list.
                    matchingIndex = index
                }
            }

            if (matchingIndex >= 0) {
                // Example: stored [A v1, B], fresh [A v2, C]. A is updated and dropped from the
                // fresh list, leaving [C]. B has no match and is removed, then C is added below.
                updatedEntries.removeAt(matchingIndex)
            } else {
                removeShortcut(oldEntry)
            }
        }

        // whatever is left had no stored counterpart
        if (updatedEntries.isNotEmpty()) {
            for (entry in updatedEntries) {
                addShortcut(entry)
            }
        }
    }
}
