/*
 * Turns LauncherApps callbacks into database tasks and wraps the LauncherApps queries for launcher
 * activities, shortcuts, pinning and shortcut-config activities. Package events become TimedKeys
 * of package name and user serial, which dispatchChanges hands to the task chosen by ChangeType.
 * Shortcut changes are batched for one second and delivered to the Listener set by setReceiver.
 * Construction adds the controller to the host and registers the LauncherApps callback, which
 * dispose unregisters. Many service calls catch security and state exceptions and fall back to
 * empty, null or false results.
 */
package dralalio.launcher.savesystem

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.content.pm.LauncherApps.ShortcutQuery
import android.content.pm.ShortcutInfo
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Process
import android.os.UserHandle
import android.widget.Toast

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.CoreScope
import dralalio.launcher.core.Disposable
import dralalio.launcher.util.ComponentUserKey
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.TimedKey
import dralalio.launcher.util.UniqueList
import dralalio.launcher.util.VersionChecks

import java.util.Arrays
import java.util.Collections

import unnamed.WidgetCell
import unnamed.CheckAppsChangedTask
import unnamed.CollectionUtils
import unnamed.DeleteShortcutsTask
import unnamed.EqualityUtil
import unnamed.ErrorReporter
import unnamed.HideShortcutsTask
import unnamed.InsertToDBTask
import unnamed.ItemFactories
import unnamed.ItemInfo2
import unnamed.RemoveDisableTask
import unnamed.ShortcutEntry
import unnamed.AppEntry

class ShortcutController(private val host: CoreScope)
    : LauncherApps.Callback()
        , Disposable {
    /**
     * Dynamic, manifest and pinned shortcuts together; getAllShortcuts adds
     * FLAG_GET_KEY_FIELDS_ONLY to these.
     */
    private val queryFlags = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC.or(LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST)
            .or(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED)

    /**
     * Selects which task dispatchChanges starts for a batch of keys.
     */
    enum class ChangeType {
        ADD, REMOVE_DISABLE, REMOVE_HIDE, REMOVE_DELETE
    }

    private val context = host.context

    /** The tasks run on the launcher's component, which the host is. */
    private val app: AppComponent
        get() = host as AppComponent
    /**
     * Fetched once; every query and the callback registration go through it.
     */
    private val launcherApps = context.getSystemService(Context.LAUNCHER_APPS_SERVICE) as LauncherApps

    /**
     * Runs at construction, so callbacks can arrive as soon as the controller exists.
     */
    init {
        host.addListener(this)
        launcherApps.registerCallback(this)
    }

    /**
     * Single-key form for the per-package callbacks, sent as a one-element list.
     */
    private fun enqueueChange(key: TimedKey, type: ShortcutController.ChangeType) {
        dispatchChanges(CollectionUtils.singletonList(key), type)
    }

    /**
     * Every package gets the same user serial, taken from userHandle.
     */
    private fun enqueueChanges(packageNames: Array<String>, userHandle: UserHandle, type: ShortcutController.ChangeType) {
        val userId = host.userManager.userSerial(userHandle)
        val lfs = UniqueList<TimedKey>(packageNames.size)
        for (namez in packageNames)
            lfs.add(TimedKey(namez, userId))
        dispatchChanges(lfs, type)
    }

    /** Starts the task of [type] for the packages of [changes]. */
    fun enqueueChange(changes: List<TimedKey>, type: ShortcutController.ChangeType) = dispatchChanges(changes, type)

    /**
     * Shortcut changes gathered in the open one-second window of onShortcutsChanged; null when no
     * window is open.
     */
    private var pendingChanges: UniqueList<TimedKey>? = null
    /**
     * Only constructs the task for type with the keys; nothing else is done with it here.
     */
    fun dispatchChanges(changes: List<TimedKey>, type: ShortcutController.ChangeType) {
        when (type) {
            ShortcutController.ChangeType.ADD -> InsertToDBTask(app, this, changes)
            ShortcutController.ChangeType.REMOVE_DISABLE -> RemoveDisableTask(app, changes)
            ShortcutController.ChangeType.REMOVE_HIDE -> HideShortcutsTask(app, changes)
            ShortcutController.ChangeType.REMOVE_DELETE -> DeleteShortcutsTask(app, changes)
        }

    }

    /**
     * A package of any profile is keyed by the user's serial number, not the handle, and queued as
     * ADD.
     */
    override fun onPackageAdded(packageName: String, user: UserHandle) {
        val controlPanelUser = EqualityUtil.isSame(user, Process.myUserHandle())
        "onPackageAdded: $packageName user: $user isDefaultUser: $controlPanelUser"
        enqueueChange(TimedKey(packageName, host.userManager.userSerial(user)), ChangeType.ADD)
    }

    /**
     * A changed package is queued as ADD, like a new install.
     */
    override fun onPackageChanged(packageName: String, user: UserHandle) {
        "onPackageChanged: $packageName"
        enqueueChange(TimedKey(packageName, host.userManager.userSerial(user)), ChangeType.ADD)
    }

    override fun onPackageRemoved(packageName: String, user: UserHandle) {
        "onPackageRemoved: $packageName"
        // Removal queues REMOVE_HIDE, not REMOVE_DELETE.
        enqueueChange(TimedKey(packageName, host.userManager.userSerial(user)), ChangeType.REMOVE_HIDE)
    }

    /**
     * When set, the next onPackagesAvailable batch is replaced by one check of changed apps.
     */
    var skipNextAvailable = false
    override fun onPackagesAvailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) {
        "onPackagesAvailable: ${Arrays.toString(packageNames)}"
        // The flag is used up once: this batch's package names are not queued, and
        // CheckAppsChangedTask runs instead.
        if (skipNextAvailable) {
            skipNextAvailable = false
            CheckAppsChangedTask(host, this)
            return
        }
        // The cast only fits the parameter type; the elements are just read.
        enqueueChanges(packageNames as Array<String>, user, ChangeType.ADD)
    }

    /**
     * Suspension queues ADD, as availability and unsuspension do.
     */
    override fun onPackagesSuspended(packageNames: Array<out String>, user: UserHandle) {
        super.onPackagesSuspended(packageNames, user)
        "onPackagesSuspended: ${Arrays.toString(packageNames)}"
        enqueueChanges(packageNames as Array<String>, user, ShortcutController.ChangeType.ADD)
    }

    /**
     * Nothing is queued when packages become unavailable.
     */
    override fun onPackagesUnavailable(packageNames: Array<out String>, user: UserHandle, replacing: Boolean) {
        "onPackagesUnavailable: ${Arrays.toString(packageNames)}"
    }

    override fun onPackagesUnsuspended(packageNames: Array<out String>, user: UserHandle) {
        super.onPackagesUnsuspended(packageNames, user)
        "onPackagesUnsuspended ${Arrays.toString(packageNames)}"
        enqueueChanges(packageNames as Array<String>, user, ShortcutController.ChangeType.ADD)
    }

    @TargetApi(Build.VERSION_CODES.O)
    override fun onShortcutsChanged(packageName: String, shortcuts: MutableList<ShortcutInfo>, user: UserHandle) {
        super.onShortcutsChanged(packageName, shortcuts, user)
        // ShortcutInfo exists only from API 25, so below that the callback is dropped.
        if (!VersionChecks.sdkAtLeast25)
            return;
        // Reuses the open batch, or starts and stores a new one.
        val combineds = pendingChanges ?: UniqueList()
        pendingChanges = combineds
        // The first change starts a one-second window; everything collected in it is delivered together
        if (combineds.add(TimedKey(packageName,
                        host.userManager.userSerial(user))) && combineds.size == 1) {
            // Posted on the calling thread's looper. E.g. changes for packages a then b within the
            // second: a makes the size 1 and posts, b only joins, and after 1000 ms the listener
            // gets both.
            Handler().postDelayed({
                pendingChanges?.let {
                    listener?.deliver(it)
                }
                // Cleared after delivery so the next change opens a new window; with no listener
                // the batch is dropped.
                pendingChanges = null
            }, 1000)
        }
    }

    /**
     * Receives the batched shortcut changes, one call per one-second window.
     */
    interface Listener {
        fun deliver(changes: UniqueList<TimedKey>)
    }

    /**
     * Set only through setReceiver; a later receiver replaces the earlier one.
     */
    var listener: ShortcutController.Listener? = null
        private set
    fun setReceiver(receiver: ShortcutController.Listener) {
        this.listener = receiver
    }

    /**
     * Below API 25 access is assumed; otherwise a failing permission call counts as no access.
     */
    @SuppressLint("NewApi")
    fun canAccessShortcuts(): Boolean =
            if (VersionChecks.sdkAtLeast25) {
                var canAccess = false
                try {
                    canAccess = launcherApps.hasShortcutHostPermission()
                } catch (e: SecurityException) {
                    ErrorReporter.logExceptionDetails(e, "Failed to make shortcut manager call")
                } catch (e: java.lang.IllegalStateException) {
                    ErrorReporter.logExceptionDetails(e, "Failed to make shortcut manager call")
                }
                canAccess
            } else
                true

    /**
     * Starts the component in its own profile; exceptions from LauncherApps reach the caller.
     */
    fun startMainActivity(component: ComponentUserKey, sourceBounds: Rect?, opts: Bundle?) {
        launcherApps.startMainActivity(component.component, component.user, sourceBounds, opts)
    }

    /** The name the app manager uses for [startMainActivity]. */
    fun startApp(component: ComponentUserKey, sourceBounds: Rect?, opts: Bundle?) = startMainActivity(component, sourceBounds, opts)

    /**
     * A failure to unregister is reported, not thrown.
     */
    override fun dispose() {
        try {
            launcherApps.unregisterCallback(this)
        } catch (e: Exception) {
            ErrorReporter.reportException(e)
        }
    }

    /**
     * Shows a toast instead of throwing: one message for a missing activity, a generic one for any
     * other failure.
     */
    fun startAppDetailsActivity(component: ComponentUserKey, sourceBounds: Rect?, opts: Bundle?) {
        try {
            launcherApps.startAppDetailsActivity(component.component, component.user, sourceBounds, opts)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
        } catch (e: java.lang.Exception) {
            Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A null packageName lists every package. With one profile, that profile is queried alone;
     * otherwise the lists of all profiles are joined in profile order.
     */
    fun getLauncherActivities(
            packageName: String? = null
    ): List<LauncherActivityInfo> {
        val profiles = host.userManager.userHandles
        if (profiles.size == 1)
            return getLauncherActivitiesForUser(packageName, CollectionUtils.single(profiles))
        else
            return profiles.flatMap { getLauncherActivitiesForUser(packageName, it) }
    }

    /**
     * Looks only in the key's own profile; findActivityInfo searches every profile.
     */
    fun findLauncherActivity(component: ComponentUserKey): LauncherActivityInfo? {
        val lam = component.component
        return getLauncherActivitiesForUser(lam.packageName, component.user)
                .firstOrNull { it.componentName.equals(lam) }
    }

    // SettingsActivity resolves the launcher's own activity
    /** The service itself, for the queries callers make on it. */
    val launcherAppsService: LauncherApps get() = launcherApps

    /**
     * Same as findActivityInfo, so every profile is searched.
     */
    fun getLauncherActivity(component: ComponentName) = findActivityInfo(component)

    fun resolve(component: ComponentUserKey) = findLauncherActivity(component)

    /** The launcher activity of [component], of whichever profile has it. */
    fun findActivityInfo(component: ComponentName): LauncherActivityInfo? =
            getLauncherActivities(component.packageName).firstOrNull { it.componentName == component }

    /**
     * A null user gives an empty list without asking the service; a null packageName asks for all
     * packages.
     */
    fun getLauncherActivitiesForUser(
            packageName: String?, user: UserHandle?): List<LauncherActivityInfo> {
        return if (user == null) CollectionUtils.emptyList<LauncherActivityInfo>() else launcherApps.getActivityList(packageName, user)
    }

    /**
     * Pinned shortcuts only; pinShortcut reads their ids to rebuild the pinned set.
     */
    fun getPinnedShortcuts(packageName: String, user: UserHandle): List<AppEntry> {
        return queryShortcuts(ShortcutQuery.FLAG_MATCH_PINNED, packageName, user, null, null)
    }

    /**
     * Key fields only, for every profile, with one query per profile.
     */
    fun getAllShortcuts(): List<AppEntry> {
        val profiles: List<UserHandle> = host.userManager.userHandles
        if (profiles.size == 1)
            return queryShortcuts(queryFlags.or(ShortcutQuery.FLAG_GET_KEY_FIELDS_ONLY),
                    null, CollectionUtils.single(profiles), null, null)
        else
            return profiles.flatMap {
                queryShortcuts(queryFlags.or(ShortcutQuery.FLAG_GET_KEY_FIELDS_ONLY),
                        null, it, null, null)
            }
    }

    fun getShortcutsForPackage(packageName: String, user: UserHandle): List<AppEntry> {
        return queryShortcuts(queryFlags, packageName, user, null, null)
    }

    fun getShortcutEntries(packageName: String, user: UserHandle): List<AppEntry> = getShortcutsForPackage(packageName, user)

    fun getShortcutsForUser(user: UserHandle): List<AppEntry> {
        return queryShortcuts(queryFlags, null, user, null, null)
    }

    /**
     * A null user gives null; otherwise the first shortcut with that id in the package, or null
     * when none matches or the query fails.
     */
    fun getShortcut(pack: String, user: UserHandle?, id: String): AppEntry? {
        if (user == null)
            return null
        return queryShortcuts(queryFlags, pack, user, null, Collections.singletonList(id))
                .firstOrNull()
    }

    /**
     * Activity and ids are set only when a package is given, so without one they are ignored and
     * the query spans all packages. Security or state exceptions, as without shortcut host
     * permission, give an empty list.
     */
    private fun queryShortcuts(flag: Int, pack: String?, user0: UserHandle?, acti: ComponentName?, ids: List<String>?): List<AppEntry> {
        val query = ShortcutQuery()
        query.setQueryFlags(flag)
        if (pack != null) {
            query.setPackage(pack)
            query.setActivity(acti)
            query.setShortcutIds(ids)
        }
        val shortcuts = try {
            launcherApps.getShortcuts(query, user0)
        } catch (e: SecurityException) {
            null
        } catch (e: java.lang.IllegalStateException) {
            null
        }
        if (shortcuts == null)
            return CollectionUtils.emptyList()
        return shortcuts.mapNotNull { ShortcutEntry(host, this, it) }
    }

    /**
     * Any exception while loading the icon yields null.
     */
    fun getShortcutIcon(shortcutInfo: ShortcutInfo, density: Int): Drawable? {
        var iconDrawable: Drawable?
        iconDrawable = try {
            launcherApps.getShortcutIconDrawable(shortcutInfo, density)
        } catch (e: Exception) {
            null
        }
        return iconDrawable
    }

    /**
     * Returns true once the start call returns. The three caught failures show the shortcut error
     * and return false; other exceptions propagate.
     */
    fun startShortcut(packageName: String, shortcutId: String, sourceBounds: Rect?, startActivityOptions: Bundle?, user: UserHandle): Boolean {
        try {
            launcherApps.startShortcut(packageName, shortcutId, sourceBounds, startActivityOptions, user)
            return true
        } catch (e: SecurityException) {
            ErrorReporter.showShortcutError(context)
        } catch (e: IllegalStateException) {
            ErrorReporter.showShortcutError(context)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showShortcutError(context)
        }

        return false
    }

    /**
     * LauncherApps.pinShortcuts replaces the package's whole pinned list, so the current ids are
     * read, id is added or removed, and the full list is sent. E.g. pinned [a, b]: adding c sends
     * [a, b, c], removing a sends [b]. A key without a user does nothing, and failures of the call
     * are ignored.
     */
    fun pinShortcut(packageUser: PackageUserKey, id: String, add: Boolean) {
        val packageName = packageUser.packageName
        val user: UserHandle = packageUser.user ?: return
        var oldPinned = getPinnedShortcuts(packageName, user)
        var newPinned = oldPinned.mapTo(ArrayList(oldPinned.size), { it.id })
        if (add)
            newPinned.add(id)
        else
            newPinned.remove(id)
        try {
            launcherApps.pinShortcuts(packageName, newPinned, user)
        } catch (e: SecurityException) {
        } catch (e: IllegalStateException) {
        }
    }

    /**
     * From API 26 the config activities are listed per profile through LauncherApps. An activity
     * of a profile other than the primary one is kept only if its app targets O or higher.
     * Earlier, CREATE_SHORTCUT activities come from the package manager for the primary user only.
     * Each item's index is its position in its own result list.
     */
    fun getShortcutConfigs(packageUser: PackageUserKey?): List<ItemInfo2> {
        val pm = context.packageManager
        val list = if (VersionChecks.sdkAtLeast26) {
            val primaryProfile = host.userManager.primaryUser
            val xvalues = ArrayList<ItemInfo2>()
            var packageName = packageUser?.packageName
            val profiles: List<UserHandle>
            // A key without a user gives no profiles and so an empty list; no key means every
            // profile.
            if (packageUser != null) {
                val userHandle: UserHandle? = packageUser.user
                profiles = if (userHandle != null) Collections.singletonList(userHandle) else null
                        ?: CollectionUtils.emptyList<UserHandle>()
            } else
                profiles = host.userManager.userHandles
            for (user in profiles) {
                val isPrimary = EqualityUtil.isSame(primaryProfile, user)
                // A null packageName lists the config activities of all packages for the user.
                val configs = launcherApps.getShortcutConfigActivityList(packageName, user)
                configs.forEachIndexed { i, configActP ->
                    if (isPrimary || configActP.applicationInfo.targetSdkVersion >= Build.VERSION_CODES.O) {
                        xvalues.add(ItemFactories.ShortcutConfigItem(host, configActP, i))
                    }
                }
            }
            xvalues
        } else {
            // Before API 26, a key for a user other than the primary one gets nothing.
            if (packageUser != null && !EqualityUtil.isSame(packageUser.user, host.userManager.primaryUser))
                return CollectionUtils.emptyList<ItemInfo2>()
            val cfgAct = Intent("android.intent.action.CREATE_SHORTCUT")

            // Without a key, every CREATE_SHORTCUT activity is kept; with one, only those of its
            // package.
            pm.queryIntentActivities(cfgAct, 0).mapIndexedNotNull { i, resolveInfo ->
                if (packageUser == null || EqualityUtil.isSame(packageUser.packageName, resolveInfo.activityInfo.packageName))
                    ItemFactories.AppItem(host, resolveInfo.activityInfo, pm, i)
                else
                    null
            }
        }
        return list
    }

    // WidgetManager lets go a widget whose provider is gone
    fun removeWidget(cell: WidgetCell) = app.saveManager.onWidgetRemoved(cell)

    /**
     * A SecurityException gives null; other exceptions reach the caller.
     */
    fun getShortcutConfigIntent(info: LauncherActivityInfo?): IntentSender? {
        return try {
            launcherApps.getShortcutConfigActivityIntent(info)
        } catch (e: SecurityException) {
            null
        }

    }


}

/** The launcher activities of every profile the launcher sees. */
fun LauncherApps.getLauncherActivities(): List<LauncherActivityInfo> = profiles.flatMap { getActivityList(null, it) }

/** The launcher activities of every profile, as the first start fills the database with them. */
fun LauncherApps.queryShortcuts(): List<LauncherActivityInfo> = getLauncherActivities()
