/*
 * Compares the launcher activities that the shortcut controller reports now against the stored
 * usage records, puts each key into one of four change sets, and queues those sets on the
 * controller. Creating the object starts the work right away: resolveChanges runs on the IO
 * dispatcher inside the core scope, and the queuing then continues in the scope's own context. The
 * reload flag is written to skipNextAvailable before any set is queued.
 */
package unnamed

import android.content.pm.LauncherActivityInfo
import dralalio.launcher.core.CoreScope
import dralalio.launcher.savesystem.ShortcutController
import dralalio.launcher.util.ActivityUserKey
import dralalio.launcher.util.AppInfoUtils
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.SystemStateManager
import dralalio.launcher.util.TimedKey
import dralalio.launcher.util.UniqueList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CheckAppsChangedTask(
    private val core: CoreScope,
    val saveSystem: ShortcutController
) {
    /**
     * Carries the output of resolveChanges to the init block, where each non-empty set becomes one
     * enqueued change of its own type.
     */
    class CheckResult(
        val insertReplace: HashSet<ActivityUserKey>,
        val remove: HashSet<ActivityUserKey>,
        val disable: HashSet<ActivityUserKey>,
        val hide: HashSet<ActivityUserKey>,
        val needsReload: Boolean
    )

    companion object {
        /**
         * Turns each key into its TimedKey, keeping the collection's iteration order, because
         * enqueueChange takes these entries rather than raw keys.
         */
        fun toEntries(collection: Collection<ActivityUserKey>): UniqueList<TimedKey> {
            val entries = UniqueList<TimedKey>()
            for (it in collection) {
                entries.add(it.toTimedKey())
            }
            return entries
        }
    }

    init {
        core.launch {
            val checkResult = withContext(Dispatchers.IO) { resolveChanges() }
            // This is written on every run, even when all four sets are empty, so a run with no
            // changes still updates the flag.
            saveSystem.skipNextAvailable = checkResult.needsReload
            // Empty sets are skipped, and the sets are queued in this order: remove, disable, add,
            // hide.
            if (checkResult.remove.isNotEmpty()) {
                saveSystem.enqueueChange(
                    toEntries(checkResult.remove),
                    ShortcutController.ChangeType.REMOVE_DELETE
                )
            }
            if (checkResult.disable.isNotEmpty()) {
                saveSystem.enqueueChange(
                    toEntries(checkResult.disable),
                    ShortcutController.ChangeType.REMOVE_DISABLE
                )
            }
            if (checkResult.insertReplace.isNotEmpty()) {
                saveSystem.enqueueChange(
                    toEntries(checkResult.insertReplace),
                    ShortcutController.ChangeType.ADD
                )
            }
            if (checkResult.hide.isNotEmpty()) {
                saveSystem.enqueueChange(
                    toEntries(checkResult.hide),
                    ShortcutController.ChangeType.REMOVE_HIDE
                )
            }
        }
    }

    /**
     * Every current activity first counts as an insert or replace. Then each usage record either
     * clears its key again, if its activity still exists and is unchanged, or sorts a missing
     * activity into hide, remove or disable, based on its flag bits and how long ago it ended.
     */
    private fun resolveChanges(): CheckResult {
        val context = core.context
        val pm = context.packageManager
        val isExternalStorageMounted = LauncherUtil.isExternalStorageMounted(context)
        val lastClearTime = SystemStateManager.systemState(core)
        val usageRecords = core.database.storage.usageRecords
        val userManager = core.userManager
        val launcherActivityInfos =
            saveSystem.getLauncherActivities(null)
        val currentActivityUserKeyMap =
            HashMap<ActivityUserKey, LauncherActivityInfo>(launcherActivityInfos.size)
        val settingsState = userManager.userSettings
        val insertReplaceKeys = HashSet<ActivityUserKey>()
        val removeKeys = HashSet<ActivityUserKey>()
        val disableKeys = HashSet<ActivityUserKey>()
        val hideKeys = HashSet<ActivityUserKey>()
        var needsReload = false

        val time = System.currentTimeMillis()
        // three days
        val time2 = time - 259200000L
        // fourteen days
        val time3 = time - 1209600000L

        // The map lets each record find its current activity by key; a record whose key has no
        // entry is treated as missing.
        for (launcherActivityInfo in launcherActivityInfos) {
            val key = ActivityUserKey(userManager, launcherActivityInfo)
            insertReplaceKeys.add(key)
            currentActivityUserKeyMap[key] = launcherActivityInfo
        }
        for (recordEntity in usageRecords) {
            val packageName = recordEntity.packageName
            val key = ActivityUserKey(packageName, recordEntity.label, recordEntity.startTime)
            val launcherActivityInfo = currentActivityUserKeyMap[key]
            if (launcherActivityInfo == null) {
                // If a missing record has bit 0x02 set while external storage is unmounted, it
                // joins no set and only raises needsReload.
                if ((recordEntity.flags and 0x02) != 2 || isExternalStorageMounted) {
                    if ((recordEntity.flags and 0x100) == 0x100) {
                        // Example: if now is 1,000,000,000,000 ms, time2 is 999,740,800,000, so a
                        // record that ended at 999,700,000,000 is hidden, while one that ended at
                        // 999,800,000,000 joins no set.
                        if (time2 > recordEntity.endTime) {
                            hideKeys.add(key)
                        }
                    } else if ((recordEntity.flags and 0x200) == 0x200) {
                        // Same age test but against the fourteen-day cutoff; a newer record joins
                        // no set.
                        if (time3 > recordEntity.endTime) {
                            removeKeys.add(key)
                        }
                    } else {
                        // A missing record with neither bit 0x100 nor 0x200 set is disabled at
                        // once, whatever its age.
                        disableKeys.add(key)
                    }
                } else {
                    needsReload = true
                }
            } else if (recordEntity.sizeBytes == LauncherUtil.getPackageSize(pm, packageName) &&
                lastClearTime <= recordEntity.lastUsed &&
                settingsState.isAllowed(launcherActivityInfo.user) == ((recordEntity.flags and 0x400) == 1024) &&
                AppInfoUtils.isSystemApp(launcherActivityInfo.applicationInfo) == ((recordEntity.flags and 0x80) == 128)
            ) {
                // All four checks matched, so the activity needs no insert; a mismatch in any of
                // them leaves its key in insertReplaceKeys.
                insertReplaceKeys.remove(key)
            }
        }
        val stringBuilder = "CheckAppsChangedTask: insertReplace=" + insertReplaceKeys +
                " disable=" + disableKeys + " hide=" + hideKeys + " remove=" + removeKeys

        // Activities that no usage record matched are still in insertReplaceKeys.
        return CheckResult(insertReplaceKeys, removeKeys, disableKeys, hideKeys, needsReload)
    }
}
