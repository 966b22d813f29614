/*
 * Reconciles stored app records with the launcher activities currently reported for a list of
 * package/user keys, then publishes the changes through a ModelWriter. Creating an instance starts
 * the work at once: the sync runs on the IO dispatcher inside the core's coroutine scope, and the
 * writer it returns is committed only after that IO block finishes. The sync first deletes records
 * whose activity has disappeared, then inserts or updates one entity per current activity while
 * carrying some stored state forward, and finally refreshes cached shortcuts for each app.
 */
package unnamed

import android.content.ComponentName
import android.content.pm.LauncherActivityInfo
import dralalio.launcher.core.SaveCore
import dralalio.launcher.savesystem.AppItemFactory
import dralalio.launcher.savesystem.ItemBuilder
import dralalio.launcher.savesystem.ShortcutController
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.util.ActivityComponent
import dralalio.launcher.util.TimedKey
import dralalio.launcher.util.VersionChecks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InsertToDBTask(private val core: SaveCore,
                     private val appProvider: ShortcutController,
                     private val packageUsers: List<TimedKey>) {
    private val database: DataBase = core.database

    init {
        core.launch {
            withContext(Dispatchers.IO) {
                syncPackages()
            }.commit()
        }
    }

    private fun syncPackages(): ModelWriter {
        val appDao = database.historyDao
        val writer = ModelWriter(core)
        val removedIds = ArrayList<Int>()
        val activitiesList = ArrayList<LauncherActivityInfo>()
        for (timedKey in packageUsers) {
            // When the serial maps to no user, the activity list is empty, so every stored app
            // under this key ends up in removedIds.
            val user = core.userManager.userForSerial(timedKey.user)

            val packageName = timedKey.key
            val activityList = if (user == null) emptyList() else appProvider.getLauncherActivitiesForUser(packageName, user)
            val debugMessage = "packageUser: $timedKey activityList: $activityList"
            activitiesList.addAll(activityList)
            val componentKeys = ArrayList<ActivityComponent>(activityList.size)
            for (activity in activityList) {
                componentKeys.add(ActivityComponent(activity))
            }
            // Stored apps whose activity is no longer present get removed
            for (app in appDao.queryAppsFor(timedKey.key, timedKey.user)) {
                val component = ActivityComponent(core, app)
                // Matching relies on ActivityComponent equality between a live activity and a
                // stored app row.
                if (!componentKeys.contains(component)) {
                    removedIds.add(app.id)
                }
            }
        }
        if (removedIds.isNotEmpty()) {
            // Each removed id is paired with 0, and this one list feeds the page insert, the slot
            // update with 1 and writer.write; for example, ids [7, 9] become pairs (7,0) and
            // (9,0).
            val items = ArrayList<PackedIntPair>(removedIds.size)
            for (id in removedIds) {
                items.add(PackedIntPair(id, 0))
            }
            ErrorLogger.safeIO { appDao.deleteAppIds(removedIds) }
            ErrorLogger.safeIO { database.pageDao.insertAll(items) }
            ErrorLogger.safeIO { database.slotDao.updateSlots(items.map { it.packed }, 1) }
            writer.write(items)
        }

        val itemFactory = AppItemFactory(core)

        for (activityInfo in activitiesList) {
            // Builds the database entity for this activity
            var appEntity: AppEntity? = null
            ErrorLogger.safeIO { appEntity = itemFactory.createAppItem(activityInfo, 0) }
            if (appEntity != null) {
                val currentApp = appDao.findEntity(appEntity!!.packageName, appEntity!!.className, appEntity!!.user)
                // With no stored row, the entity is inserted and its id is read back by package,
                // class and user, throwing if the lookup finds nothing.
                if (currentApp == null) {
                    ErrorLogger.safeIO {
                        appDao.insert(appEntity!!)
                        val id = appDao.findId(appEntity!!.packageName, appEntity!!.className, appEntity!!.user) ?: throw RuntimeException("id was not updated")
                        appEntity!!.id = id
                        writer.add(ShortcutInfo2(core, AppDetails(appEntity!!)))
                    }
                } else {
                    // Carry the stored state over to the freshly built entity
                    var preserveState = false
                    // id, rank, usage and addedToDbDate always come from the stored row, whatever
                    // the flags say.
                    appEntity!!.id = currentApp.id
                    appEntity!!.rank = currentApp.rank
                    appEntity!!.usage = currentApp.usage
                    appEntity!!.addedToDbDate = currentApp.addedToDbDate
                    // For example, stored flags 0x160 carry 0x100 into the new flags and set
                    // preserveState, keep the stored label because 0x20 is set, and keep the
                    // stored icon because 0x40 is set.
                    if ((currentApp.flags and 0x300) != 0) {
                        preserveState = true
                        appEntity!!.flags = appEntity!!.flags or (currentApp.flags and 0x300)
                    }
                    if ((currentApp.flags and 0x20) != 0) {
                        appEntity!!.flags = appEntity!!.flags or 0x20
                        appEntity!!.label = currentApp.label
                        appEntity!!.normalizedLabel = currentApp.normalizedLabel
                    }
                    if ((currentApp.flags and 0x40) != 0) {
                        appEntity!!.flags = appEntity!!.flags or 0x40
                        appEntity!!.icon = currentApp.icon
                    }
                    // This runs after the label may have been restored, so when the 0x20 bit
                    // copied the stored label, changed is false.
                    val changed = appEntity!!.label != currentApp.label
                    ErrorLogger.safeIO {
                        appDao.update(appEntity!!)
                        // If the save store already holds an item with this id, the writer gets an
                        // update flagged by changed or preserveState; otherwise it gets a new
                        // item.
                        val myInfo = core.saveStore.findById(appEntity!!.id)
                        if (myInfo != null) {
                            writer.add(ModelWriter.ModelWriterAdd(myInfo, appEntity!!), changed || preserveState)
                        } else writer.add(ShortcutInfo2(core, AppDetails(appEntity!!)))
                    }
                }
                pinShortcuts(writer, appEntity!!)
            }

        }
        return writer
    }

    /**
     * Loads the shortcuts for the app's component and, for each one, builds a cache entity and
     * looks it up by title, token and user serial; a miss inserts it, and a hit merges fields
     * through copyItemFields and updates it. When the save store also has an item for the entry's
     * kind, the writer receives an update, flagged when the hint changed.
     */
    private fun pinShortcuts(writer: ModelWriter, appDetails: AppEntity) {
        if (VersionChecks.sdkAtLeast25) return
        val queryInfo = ShortcutLoader.loadShortcuts(core, ComponentName(appDetails.packageName, appDetails.className))
        val cache = database.cacheDao
        if (queryInfo.isEmpty()) return

        val userFormatter = LabelFormatter(core)

        for (detail in queryInfo) {
            ErrorLogger.safeIO {
                val entity = ItemBuilder.buildAppItem(core, userFormatter, detail, false)
                val entry = cache.findShortcut(entity.title, entity.token, detail.userSerialNumber)
                if (entry == null) cache.insert(entity)
                else {
                    ItemBuilder.copyItemFields(entry, entity)
                    cache.update(entity)
                    val item = core.saveStore.findItem(entry.kind)
                    if (item != null) {
                        writer.add(ModelWriter.ModelWriterUpdate(item, entity), entity.hint != entry.hint)
                    }
                }
            }
        }
    }
}
