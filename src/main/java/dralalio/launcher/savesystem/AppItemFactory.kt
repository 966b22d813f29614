/*
 * Builds and updates AppEntity records for launcher activities, filling label, icon, flag bits,
 * timestamps, rank and category from LauncherActivityInfo and package data. createAppItem is the
 * full path: it resolves the user serial, picks a category with CategoryResolver and ranks the
 * entry with computeRankFor. It then loads the label and icon and writes the flag bits last. The
 * populate* and set* methods redo single parts of an existing entity. Bits 0x20 and 0x40 in
 * entity.flags mark a label or icon that must not be reloaded, and every timestamp one factory
 * writes is its single loadTime.
 */
package dralalio.launcher.savesystem

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.provider.AlarmClock
import android.provider.MediaStore
import android.provider.Settings

import dralalio.launcher.R
import dralalio.launcher.core.CoreScope
import dralalio.launcher.util.AppInfoUtils
import dralalio.launcher.util.ComponentKey
import dralalio.launcher.util.LauncherUtil
import com.google.android.gms.common.util.ArrayUtils
import unnamed.AppEntity
import unnamed.LabelFormatter

class AppItemFactory(
    private val app: CoreScope,
    private val pinnedEntries: List<ComponentKey>? = null,
    private val cutoffTime: Long = -1L,
    private val labelFormatter: LabelFormatter = LabelFormatter(app)
) {
    companion object {
        /**
         * Each array is built on first access and then shared by every factory instance, because
         * it lives in the companion; computeRankFor only tests membership with contains.
         */
        private val excludedPackages: Array<String> by lazy { PackageNameListSupplier() }
        private val pinnedIds: Array<Int> by lazy { OtherIdsSupplier() }
        private val suggestedIds: Array<Int> by lazy { SuggestedIdsSupplier() }

        fun getIntentForCategory(category: String): Intent = Intent(Intent.ACTION_MAIN).addCategory(category)

        private fun ApplicationInfo.isSystemApp() = flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM
        private fun ApplicationInfo.isInstalledOnSDCard() =
            flags and ApplicationInfo.FLAG_EXTERNAL_STORAGE == ApplicationInfo.FLAG_EXTERNAL_STORAGE

        private fun ApplicationInfo.isMedia() =
            flags and ApplicationInfo.FLAG_IS_GAME == ApplicationInfo.FLAG_IS_GAME

        /**
         * Rules are checked in order and the first match wins. Example: a non-system, non-excluded
         * key with type -1 that is absent from the list gets 0; the same key as a system app gets
         * 1.
         */
        private fun computeRankFor(
            key: ComponentKey,
            type: Int,
            isSystem: Boolean,
            list: List<ComponentKey>?
        ): Int {
            // Explicitly ordered entries rank after the fixed ranks 0..2
            list?.let { entries ->
                val idx = entries.indexOf(key)
                // The first list entry (index 0) gets rank 3, so any listed key ranks above the
                // fixed values 0..2 and bypasses the package and id checks.
                if (idx >= 0) return idx + 3
            }
            val excluded = ArrayUtils.contains(excludedPackages, key.packageName)
            if (excluded) return 2
            // Type -1 is what CategoryResolver returns when no category list holds the component,
            // so the id lists are skipped and only the system bit decides between 1 and 0.
            if (type == -1) if (isSystem) return 1 else return 0
            if (ArrayUtils.contains(pinnedIds, type)) return 2
            if (ArrayUtils.contains(suggestedIds, type)) return 0
            if (isSystem) return 1
            return 0
        }
    }

    private val packageManager: PackageManager = app.context.packageManager
    private val iconPack = app.saveCore.getIconPack()
    private val categoryResolver = CategoryResolver(app.context, packageManager)
    private val showWorkApps = app.saveCore.useRoundIcons
    private val userProvider = app.userManager.userSettings
    /**
     * Taken once at construction, so every lastUpdate and newSince written by this factory carries
     * the same value, no matter how much later a method runs.
     */
    private val loadTime = System.currentTimeMillis()

    /**
     * Reloads label and sortKey from the activity and returns true only when bit 0x20 is clear.
     * With 0x20 set, the stored label is kept and false is returned.
     */
    private fun ensureLabel(info: LauncherActivityInfo, entity: AppEntity): Boolean =
        (entity.flags and 0x20 != 0x20).also { present ->
            if (present) {
                val label = info.label?.toString().orEmpty()
                entity.label = label
                entity.sortKey = labelFormatter.format(label)
            }
        }

    /**
     * When 0x40 is clear, this loads with no default drawable; loadIcon then clears 0x40 and
     * returns whether encoded bytes came back.
     */
    private fun ensureIcon(info: LauncherActivityInfo, entity: AppEntity): Boolean =
        (entity.flags and 0x40 == 0x40) || loadIcon(info, entity, null)

    private fun applyAppFlags(info: LauncherActivityInfo, entity: AppEntity) {
        val appInfo = info.applicationInfo
        // Flags are rebuilt from scratch each call. Example: a system app on external storage for
        // an allowed user gets 8 or 2 or 1024 = 1034, plus any kept 0x20/0x40 bits. Bits 0x100 and
        // 0x200 from the set* methods are not kept, and 1024 is the same bit (0x400) that
        // setSuspendedFlag writes.
        val builtFlags = (if (appInfo.isSystemApp()) 8 else 0) or
                (if (appInfo.isInstalledOnSDCard()) 2 else 0) or
                (if (AppInfoUtils.isRestricted(appInfo)) 128 else 0) or
                (if (userProvider.isAllowed(info.user)) 1024 else 0)
        // Only the custom label (0x20) and custom icon (0x40) bits are carried over
        entity.flags = builtFlags or (entity.flags and 0x60)
    }

    fun populateFlags(info: LauncherActivityInfo, entity: AppEntity) {
        applyAppFlags(info, entity)
        stampIfRecent(entity)
    }

    fun populateLabel(info: LauncherActivityInfo, entity: AppEntity) {
        ensureLabel(info, entity)
        stampIfRecent(entity)
    }

    fun populateIcon(info: LauncherActivityInfo, entity: AppEntity) {
        // A timestamp is written only when an icon is present or was loaded; a failed load leaves
        // newSince untouched.
        if (ensureIcon(info, entity)) stampIfRecent(entity)
    }

    private fun stampIfRecent(entity: AppEntity) {
        // With the default cutoffTime of -1, any install time of 0 or more qualifies, so newSince
        // is refreshed.
        if (entity.installTime >= cutoffTime) entity.newSince = loadTime
    }

    fun setHiddenFlag(entity: AppEntity, visible: Boolean) {
        // Besides toggling bit 0x100, this refreshes both timestamps. A later populateFlags or
        // createAppItem call rebuilds flags and drops this bit.
        entity.flags = if (visible) entity.flags or 0x100
        else entity.flags and 0x100.inv()
        entity.lastUpdate = loadTime
        entity.newSince = loadTime
    }

    fun setPinnedFlag(entity: AppEntity, visible: Boolean) {
        entity.flags = if (visible) entity.flags or 0x200
        else entity.flags and 0x200.inv()
        entity.lastUpdate = loadTime
        entity.newSince = loadTime
    }

    fun setDisabledFlag(entity: AppEntity, value: Boolean) = setPinnedFlag(entity, value)

    fun setSuspendedFlag(entity: AppEntity, value: Boolean) {
        // Unlike the hidden and pinned setters, this one leaves lastUpdate unchanged and only
        // refreshes newSince.
        entity.flags = if (value) entity.flags or 0x400
        else entity.flags and 0x400.inv()
        entity.newSince = loadTime
    }

    fun setLabelOverride(info: LauncherActivityInfo, entity: AppEntity, label: CharSequence?) {
        // Clearing 0x20 first lets ensureLabel pass its check, so the label and sortKey revert to
        // the activity's own label.
        if (label == null) {
            entity.flags = entity.flags and 0x20.inv()
            ensureLabel(info, entity)
            return
        }
        // Setting 0x20 makes later ensureLabel calls, for example through populateLabel, keep this
        // label instead of reloading it.
        entity.flags = entity.flags or 0x20
        entity.label = label.toString()
        entity.sortKey = labelFormatter.format(label)
    }

    fun loadIcon(
        info: LauncherActivityInfo,
        entity: AppEntity,
        defaultDrawable: Drawable?
    ): Boolean {
        // The 0x40 bit follows whether a default drawable was passed, and it is written before the
        // load, so it stays changed even when false is returned.
        entity.flags = if (defaultDrawable != null) entity.flags or 0x40
        else entity.flags and 0x40.inv()
        val encoded = app.saveCore.loadIcon(app, info, iconPack, defaultDrawable, showWorkApps)
            ?: return false
        val bytes = encoded.bitmapBytes ?: return false
        entity.icon = bytes
        entity.iconSize = encoded.bitmapSize
        return true
    }

    fun createAppItem(info: LauncherActivityInfo, entryId: Int): AppEntity {
        val appInfo = info.applicationInfo
        val component = info.componentName
        val componentKey = ComponentKey(info)
        // The !! throws if the key carries no user, before any entity is built.
        val serial = app.userManager.serialNumberFor(componentKey.user!!)
        val isSystem = appInfo.isSystemApp()
        // The game flag forces type 8. CategoryResolver's list 8 is always empty, so this check is
        // the only way an entry gets type 8.
        val type = if (appInfo.isMedia()) 8 else categoryResolver.indexOfComponent(component)
        val entity = AppEntity(
            entry = entryId,
            packageName = component.packageName,
            className = component.className,
            userSerial = serial,
            versionCode = LauncherUtil.getPackageVersionCode(packageManager, component.packageName),
            installTime = info.firstInstallTime,
            lastUpdate = loadTime,
            newSince = loadTime,
            rank = computeRankFor(componentKey, type, isSystem, pinnedEntries),
            category = type
        )
        // Label and icon load before the flags. A failed load aborts with EntityException and no
        // entity is returned.
        if (!ensureLabel(info, entity)) throw EntityException("no label")
        if (!ensureIcon(info, entity)) throw EntityException("no icon")
        // This runs last because it preserves only bits 0x20 and 0x40, which are the bits the
        // label and icon steps depend on; every other bit is recomputed here.
        applyAppFlags(info, entity)
        return entity
    }

    class CategoryResolver(
        context: Context,
        private val manager: PackageManager
    ) {
        /**
         * Position in this list equals the category number that queryCategory handles, from 0 to
         * 18.
         */
        private val categoryComponents: MutableList<List<ComponentName>> = ArrayList(19)

        init {
            repeat(19) {
                // A failing query is stored as an empty list, so later lists keep their index and
                // category numbers stay aligned.
                val list = try {
                    queryCategory(context, it)
                } catch (e: Exception) {
                    emptyList()
                }
                categoryComponents.add(list)
            }
        }

        fun indexOfComponent(component: ComponentName): Int {
            // This returns the lowest category index whose list holds the component. Example: a
            // component in lists 3 and 18 gives 3; a component in none gives -1.
            val all = categoryComponents.withIndex().asSequence().mapNotNull {
                if (component !in it.value) return@mapNotNull null
                it.index
            }
            return all.firstOrNull().let { it ?: -1 }
        }

        private fun queryCategory(
            context: Context,
            category: Int
        ): List<ComponentName> = when (category) {
            -1 -> emptyList()
            0 -> queryActivities(getIntentForCategory(Intent.CATEGORY_APP_BROWSER))
            1 -> queryActivities(getIntentForCategory(Intent.CATEGORY_APP_GALLERY))
            2 -> queryActivities(Intent(MediaStore.ACTION_IMAGE_CAPTURE))
            3 -> queryActivities(getIntentForCategory(Intent.CATEGORY_APP_MESSAGING))
            4 -> queryActivities(Intent(AlarmClock.ACTION_SHOW_ALARMS))
            5 -> queryActivities(getIntentForCategory(Intent.CATEGORY_APP_EMAIL))
            6 -> queryActivities(getIntentForCategory(Intent.CATEGORY_HOME))
            7 -> queryActivities(getIntentForCategory(Intent.CATEGORY_APP_CALENDAR))
            8 -> emptyList()
            9 -> queryActivities(Intent(Intent.ACTION_DIAL))
            10 -> queryActivities(getIntentForCategory(Intent.CATEGORY_APP_MUSIC))
            11 -> queryActivities(getIntentForCategory(Intent.CATEGORY_APP_MARKET))
            12 -> queryActivities(getIntentForCategory(Intent.CATEGORY_APP_MAPS))
            13 -> queryActivities(getIntentForCategory(Intent.CATEGORY_APP_CALCULATOR))
            14 -> queryActivities(getIntentForCategory(Intent.CATEGORY_APP_CONTACTS))
            15 -> queryActivities(Intent("com.google.android.gms.actions.CREATE_NOTE"))
            16 -> queryActivities(Intent(Settings.ACTION_SETTINGS))
            17 -> queryActivities(Intent(Intent.ACTION_SET_WALLPAPER))
            18 -> {
                val resource = context.resources.getStringArray(R.array.icon_pack_launchers)
                // Each string becomes an action Intent. The results are concatenated in array
                // order, so one component may appear more than once.
                queryAllActivities(resource.toList().map(::Intent))
            }
            else -> emptyList()
        }

        /**
         * A null result list or an entry without activityInfo yields no components instead of an
         * error; only default-category matches are returned.
         */
        private fun queryActivities(intent: Intent): List<ComponentName> =
            manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)?.mapNotNull { resolveInfo ->
                resolveInfo?.activityInfo?.let { activityInfo ->
                    ComponentName(activityInfo.packageName, activityInfo.name)
                }
            }.orEmpty()

        private fun queryAllActivities(intents: List<Intent>): List<ComponentName> {
            val out = mutableListOf<ComponentName>()
            for (intent in intents) out += queryActivities(intent)
            return out
        }
    }
}
