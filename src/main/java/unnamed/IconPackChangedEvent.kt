/*
 * Reapplies installed-app data to the launcher's stored items after a change, and the Target
 * chooses whether labels, icons or flags are refreshed. The constructor starts the work at once:
 * it marks the state started, runs initialize on Dispatchers.IO, then calls flush on the returned
 * ModelWriter. initialize first updates app items, then updates cache rows and profile items for
 * ALL_LABELS only. ALL_LABELS ends with a change notification.
 */
package unnamed

import dralalio.launcher.core.Launcher
import dralalio.launcher.util.ComponentKey
import dralalio.launcher.util.LauncherConstants
import dralalio.launcher.util.SystemStateManager
import android.content.pm.LauncherActivityInfo
import android.util.SparseArray
import dralalio.launcher.savesystem.ItemInfoBuilder
import dralalio.launcher.savesystem.getLauncherActivities
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class IconPackChangedEvent(
    private val launcher: Launcher,
    private val reinitType: Target
) {
    private val profileId = SystemStateManager.currentProfileId(launcher)

    private val systemState = SystemStateManager(launcher)

    private val database = launcher.database

    private val initializer = ModelWriter(launcher)

    private val stringResolver = LabelFormatter(launcher)

    init {
        launcher.launch {
            SystemStateManager.markStarted(launcher)

            // apply returns the ModelWriter itself, so flush runs after all IO work finishes, back
            // on the launcher's coroutine context.
            withContext(Dispatchers.IO) { initialize() }.flush()
            if (reinitType == Target.ALL_LABELS) {
                systemState.notifyChanged()
            }
        }
    }

    fun initialize() = initializer.apply {
        reinitAppItems()

        restoreLabelNames()
        restoreLabels()
    }

    private fun restoreLabels() {
        // Reload item labels
        if (
            reinitType != Target.ALL_LABELS
        ) {
            return
        }

        val profileDao = database.profileDao
        val items = profileDao.getItems()

        val modelCache = launcher.saveStore.getSaveSlots()
        for (item in items) {
            // The label is recomputed and the item is written back even when no save slot matches
            // its id.
            item.normalizedLabel = stringResolver.getValue(item.label)

            // Linear scan per item; only the first slot with a matching id is updated.
            modelCache.firstOrNull {
                it.itemData.id == item.id
            }?.run {
                initializer.apply(ModelWriter.WidgetUpdate(this, item), false)
            }

            profileDao.update(item)
        }
    }

    private fun restoreLabelNames() {
        if (
            reinitType != Target.ALL_LABELS
        ) {
            return
        }

        val historyDao = database.cacheDao
        val rows = historyDao.getAll()
        val shortcuts = launcher.saveStore.getShortcuts()

        for (row in rows) {
            val label = stringResolver.getValue(row.label)

            shortcuts.firstOrNull {
                it.itemData.id == row.id
            }?.run {
                // If the record is gone, return@run yields Unit, which is non-null, so the insert
                // fallback below is skipped.
                val record = historyDao.findById(row.id) ?: return@run

                record.footer = label

                initializer.apply(ModelWriter.ModelWriterUpdate(this, record), true)

                historyDao.update(record)
            } ?: run {
                // No matching shortcut: store the label as a new row
                historyDao.insert(row.id, label)
            }
        }
    }

    private fun reinitAppItems() {
        val appDao = database.appDao

        val apps = launcher.getPackageNames().getLauncherActivities()

        // Keyed by component so each database row is matched without scanning the activity list.
        val appsMap = HashMap<ComponentKey, LauncherActivityInfo>(apps.size)
        val dbItems = appDao.getAll()
        val dbItemsMap = SparseArray<AppEntity>(dbItems.size)

        val builder = ItemInfoBuilder(launcher, null, profileId, stringResolver)

        for (app in apps) {
            appsMap[ComponentKey(app)] = app
        }
        // The home component itself is not reinitialized
        appsMap.remove(ComponentKey(LauncherConstants.homeComponent, launcher.profile.user))

        val nItems = dbItems.size
        for (i in 0 until nItems) {
            val item = dbItems[i]
            // Rows for the home component or for activities no longer listed are left as they are,
            // but they are still included in the batch update.
            val entry = appsMap[ComponentKey(launcher, item)] ?: continue

            // Update item info
            when (reinitType) {
                Target.ALL_LABELS -> builder.populateLabel(entry, item)
                Target.APP_ICONS -> builder.populateIcon(entry, item)
                Target.APP_FLAGS -> builder.populateFlags(entry, item)
            }
            dbItems[i] = item
            // Indexed by id so the widget pass below touches only repopulated entities.
            dbItemsMap.put(item.id, item)
        }

        val arrListModelWidget = launcher.saveStore.getSlotsArray()

        for (widget in arrListModelWidget) {
            // The slots array can hold empty entries.
            if (widget == null) continue

            val entity = dbItemsMap.get(widget.itemData.id) ?: continue

            initializer.apply(ModelWriter.AppUpdate(widget, entity), true)
        }

        // Batch update items
        appDao.update(*dbItems)
    }

    /**
     * Selects which ItemInfoBuilder populate call runs per app; only ALL_LABELS also enables the
     * label passes and the final notifyChanged.
     */
    enum class Target {
        ALL_LABELS,
        APP_ICONS,
        APP_FLAGS
    }
}
