/*
 * Wraps SesameFrontend so the launcher can read recent apps and shortcuts, run searches and start
 * actions, but only once three conditions hold: integration is enabled, the frontend has
 * connected, and the purchase state is pro. refreshIntegration derives the wanted enabled state
 * from three inputs: whether the edge app is installed, whether the state is pro, and a stored
 * permission-seen flag. app() connects or disconnects only when that wanted state changes. Install
 * events arrive through edgeSlot and purchase changes through onStateChanged, and both recompute
 * the state and dispatch the prompt and promotion update events. Two preference flags persist the
 * user's permission and promotion choices.
 */
package dralalio.launcher.sesame

import android.content.ComponentName
import android.content.Intent
import android.content.SharedPreferences
import dralalio.launcher.core.AppManager
import dralalio.launcher.core.Launcher
import dralalio.launcher.savesystem.ShortcutController
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.UrlLauncher
import dralalio.launcher.util.VersionChecks
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import java.lang.ref.WeakReference
import ninja.sesame.lib.bridge.v1.IntegrationOnComplete
import ninja.sesame.lib.bridge.v1.SearchResults
import ninja.sesame.lib.bridge.v1.SesameFrontend
import ninja.sesame.lib.bridge.v1.SesameInitOnComplete
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.SuggestOnComplete
import unnamed.ActionDispatcher
import unnamed.ActionType
import unnamed.AppEntry
import unnamed.ArrayConverter
import unnamed.EmptyLists
import unnamed.ErrorReporter
import unnamed.PurchaseModel
import unnamed.ShortcutInfoEntry

class SesameIntegration(private val launcher: Launcher,
                        appManager: AppManager) : SesameInitOnComplete, PurchaseModel.StateListener {
    private val prefs: SharedPreferences
        get() = launcher.preferences

    /**
     * Holds the last value accepted by app(), and is the wanted state rather than the live
     * connection.
     */
    private var integrationEnabled = false

    /**
     * Set only by the SesameFrontend init callbacks, so it stays false until the frontend actually
     * connects after init.
     */
    private var connected = false

    private fun setPromotionDismissed(b: Boolean)
            = prefs.edit().putBoolean(PREF_SESAME_PROMOTION_DISMISSED, b).apply()

    private fun isPromotionDismissed() = prefs.getBoolean(PREF_SESAME_PROMOTION_DISMISSED, false)

    private fun setPermissionSeen(b: Boolean)
            = prefs.edit().putBoolean(PREF_SESAME_PERMISSION_SEEN, b).apply()

    private fun isPermissionSeen() = prefs.getBoolean(PREF_SESAME_PERMISSION_SEEN, false)

    private fun isEdgeActive() = edgeSlot.isEnabled

    /**
     * On uninstall both stored flags are cleared, so a later reinstall shows the permission prompt
     * and the promotion again; both paths then recompute the integration and notify the two UI
     * items.
     */
    private val edgeSlot = object : AppManager.AppInfo("ninja.sesame.app.edge") {
        override fun enable() {
            super.enable()
            refreshIntegration()
            sendPromoUpdate()
            sendPermissionPrompt()
        }

        override fun disable() {
            super.disable()
            // Writing only when the flag is set avoids a needless preference write.
            if(isPermissionSeen()) {
                setPermissionSeen(false)
            }
            if(isPromotionDismissed()) {
                setPromotionDismissed(false)
            }
            refreshIntegration()
            sendPromoUpdate()
            sendPermissionPrompt()
        }
    }

    init {
        launcher.let { l->
            l.exporter.addListener(this)
            appManager.addAppInstalledListener(edgeSlot)
        }
    }

    fun dismissPromotion() {
        setPromotionDismissed(true)
        sendPromoUpdate()
    }

    private fun sendPermissionPrompt()
            = launcher.updateInfo.send(ActionType.UPDATE_INFO_HSI_SESAME_PERMISSION_PROMPT)

    private fun sendPromoUpdate()
            = launcher.updateInfo.send(ActionType.UPDATE_INFO_HSI_SESAME_PRO_PROMOTION)

    fun refreshIntegration() {
        // Integration is wanted only when all three inputs hold; for example, with the edge app
        // present and pro but no permission seen, this passes false and disconnects any earlier
        // connection.
        app(isEdgeActive() && launcher.exporter.state.isPro && isPermissionSeen())
    }

    fun shouldShowPromotion() = isEdgeActive() && !isPromotionDismissed()
            && !launcher.exporter.state.isPro

    fun isIntegrationActive()
            = integrationEnabled && launcher.exporter.state.isPro && SesameFrontend.getIntegrationState(context)

    fun grantPermission() {
        setPermissionSeen(true)
        sendPermissionPrompt()
        refreshIntegration()
    }

    private fun isSesameReady()
            = integrationEnabled && connected && launcher.exporter.state.isPro

    fun shouldShowPermissionPrompt() = isEdgeActive() && !isPermissionSeen() && launcher.exporter.state.isPro

    override fun onConnect() {
        connected = true
    }

    override fun onDisconnect() {
        connected = false
    }

    private val context
        get() = launcher.context

    // Connects to or disconnects from Sesame only when the wanted state changes
    private fun app(en: Boolean) {
        // With the feature flag off, integrationEnabled stays false forever, so isSesameReady is
        // always false and every getter returns empty or null.
        if (FeatureFlags.isSesameFeature && en != integrationEnabled) {
            integrationEnabled = en
            if (en) {
                SesameFrontend.init(context, this)
            } else {
                SesameFrontend.disconnect(context)
            }
        }
    }

    val recentAppShortcuts: List<SesameShortcut>
        get() = when {
            // Returns up to 3 recent shortcuts with a null filter.
            !isSesameReady() -> EmptyLists.empty()
            else -> SesameFrontend.getRecentAppShortcuts(null, true, 3)
        }

    val recentAppIds: List<Int>
        get() = when {
            !isSesameReady() -> EmptyLists.empty()
            else -> {
                // Up to 4 apps are requested, and entries with no component name, an unparsable
                // name, or no known id are skipped, so the list can be shorter.
                val recentApps = SesameFrontend.getRecentApps(4)
                // Ids are looked up only under the primary user's serial.
                val l = launcher.userManager.userSerial(launcher.userManager.primaryUser)
                ArrayList<Int>().also {
                    for (i in recentApps) {
                        when (val id = i.componentName?.let { n ->
                            ComponentName.unflattenFromString(n)
                        }?.let { c ->
                            launcher.appManager.shortcutIds.getId(c.packageName, c.className, l)
                        }) {
                            null -> {
                            }
                            else -> it.add(id)
                        }
                    }
                }
            }
        }

    fun getComponentShortcuts(n: ComponentName) = when {
        !isSesameReady() -> EmptyLists.empty<SesameShortcut>()
        else -> SesameFrontend.getRecentComponentShortcuts(n, true, RECENT_COMPONENT_SHORTCUT_COUNT)
    }

    val allShortcuts: List<SesameShortcut>
        get() = when {
            !isSesameReady() -> EmptyLists.empty()
            else -> SesameFrontend.getRecentAppShortcuts(null, true, ALL_SHORTCUT_COUNT)
        }

    fun createAppConfigIntent(k: PackageUserKey) = when {
        !isSesameReady() -> null
        // A key with a null user or a non-primary user yields null, as does a not-ready state.
        k.user?.let { launcher.userManager.isPrimaryUser(it) } != true -> null
        else -> SesameFrontend.createAppConfigIntent(k.packageName)
    }

    /**
     * Returns !en when the edge app is missing or the state is not pro, after opening the help
     * page; it returns true when the wanted state already holds, and false when an asynchronous
     * change is requested. For example, en=true without pro opens help and returns false.
     */
    fun setEnabled(en: Boolean, p: WeakReference<TwoStatePreference>?): Boolean {
        when {
            !isEdgeActive() || !launcher.exporter.state.isPro -> {
                UrlLauncher.openInCustomTab(context, INTEGRATION_HELP_URL)
                return !en
            }
            isIntegrationActive() == en -> return true
            else -> SesameFrontend.setIntegrationState(context, en,
                    object : IntegrationOnComplete {
                        override fun onComplete(en: Boolean) {
                            // The callback's flag shadows the outer en, and a false result leaves
                            // everything unchanged.
                            if (!en) return
                            setPermissionSeen(true)
                            sendPermissionPrompt()
                            refreshIntegration()
                            // The preference may already have been collected, and in that case
                            // only the stored state is updated.
                            p?.get()?.let {
                                it.checked = isIntegrationActive()
                                it.requestRebind()
                            }
                        }
                    })
        }
        return false
    }

    fun launchIntent(i: Intent) {
        // Calls made while not ready are dropped silently.
        if (!isSesameReady()) return
        launcher.context.let {
            // Package authorization is added to the intent before it is started.
            SesameFrontend.addPackageAuth(it, i)
            it.startActivity(i)
        }
    }

    fun runShortcut(e: SesameShortcut) {
        if (!isSesameReady()) return
        with(launcher.context) {
            // A false result from runAction is reported to the user as an unknown error.
            if (!SesameFrontend.runAction(this, ArrayConverter.toArray(e.actions))) {
                ErrorReporter.showUnknownError(this)
            }
        }
    }

    fun searchSesame(q: String, c: SuggestOnComplete?): SearchResults? {
        if (!isSesameReady()) return null
        val num = 8
        // Asks for 8 results starting at offset 0, and the callback c may be null.
        return SesameFrontend.search(q, 0, num, true, c, 4)
    }

    fun createShortcutItem(cc: ShortcutController, e: SesameShortcut): AppEntry?
            = if (!VersionChecks.sdkAtLeast25) null
    else SesameFrontend.getShortcutInfo(context, e)?.let {
        ShortcutInfoEntry(launcher, cc, it)
    }

    companion object {
        private const val PREF_SESAME_PERMISSION_SEEN = "dralalio.launcher.key.SESAME_PERMISSION_SEEN"

        private const val PREF_SESAME_PROMOTION_DISMISSED = "dralalio.launcher.key.SESAME_PROMOTION_DISMISSED"

        private const val INTEGRATION_HELP_URL = "https://docs.example/article/20-sesame-integration"

        /**
         * Used as a practical upper bound so that allShortcuts returns every recent shortcut.
         */
        private const val ALL_SHORTCUT_COUNT = 512

        private const val RECENT_COMPONENT_SHORTCUT_COUNT = 8
    }

    override fun onStateChanged(s: PurchaseModel.State) {
        // Every purchase state change re-sends both UI events before recomputing, since pro gates
        // the prompt, the promotion and the connection.
        sendPermissionPrompt()
        sendPromoUpdate()
        refreshIntegration()
    }

    // Names the callers use
    val enabled get() = launcher.exporter.state.isPro
    val isEnabled get() = isIntegrationActive()
    fun getApps(): Collection<Int> = recentAppIds
    fun getShortcuts() = recentAppShortcuts
    fun search(q: String, c: SuggestOnComplete?) = searchSesame(q, c)
    fun launchShortcut(e: SesameShortcut) = runShortcut(e)
    fun needsPermissionPrompt() = shouldShowPermissionPrompt()
    fun needsProPromotion() = shouldShowPromotion()
    fun onToggled(en: Boolean, p: WeakReference<TwoStatePreference>?) = setEnabled(en, p)
    /**
     * Skipping the prompt counts as granting the permission.
     */
    fun skip() = grantPermission()
    fun decline() = dismissPromotion()
}

/** Whether the Sesame app is installed. */
private val AppManager.AppInfo.isEnabled: Boolean get() = enabled

/** Sends [event] through the graph's hub, see [ActionDispatcher.dispatch]. */
private fun ActionDispatcher.send(event: ActionType) = dispatch(event)
