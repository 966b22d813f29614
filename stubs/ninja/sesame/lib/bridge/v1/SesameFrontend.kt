// Stand-in for Sesame's bridge library (ninja.sesame.lib.bridge.v1, served by no registry). Sesame is another
// app: this answers as a Sesame with no shortcuts of its own would. It connects only when the Sesame app is
// installed, and it searches and lists the shortcuts in [SesameFrontend.shortcuts], which a try may fill.
package ninja.sesame.lib.bridge.v1

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ShortcutInfo
import android.net.Uri

class ShortcutAction(val category: String, val label: String?, val intentUri: String?) {
    /** The intent of [intentUri]; an empty one when the action has none. */
    val intent: Intent
        get() = if (intentUri != null) Intent.parseUri(intentUri, 0) else Intent()
}

class SesameShortcut(
    val id: String,
    val type: String,
    val plainLabel: String,
    val packageName: String?,
    val componentName: String?,
    val iconUri: Uri?,
    val actions: List<ShortcutAction>,
)

class SearchResults(
    val iter: Int,
    val queryTerm: String,
    val quickSearchResults: List<SesameShortcut>?,
    val shortcutResults: List<SesameShortcut>? = null,
    val suggestions: List<SesameShortcut>? = null,
)

interface SesameInitOnComplete {
    fun onConnect()
    fun onDisconnect()
}

interface IntegrationOnComplete {
    fun onComplete(enabled: Boolean)
}

interface SuggestOnComplete {
    fun onComplete(results: SearchResults)
}

object SesameFrontend {
    private const val SESAME_PACKAGE = "ninja.sesame.app.edge"

    /** The shortcuts this Sesame knows, newest first. */
    @JvmStatic
    val shortcuts = ArrayList<SesameShortcut>()

    private var integrationEnabled = false
    private var connected = false
    private var searchIteration = 0
    private var dialogOwner: Any? = null
    private val authorizedPackages = HashSet<String>()

    @JvmStatic
    fun init(context: Context, callback: SesameInitOnComplete) {
        // The callback runs at once inside init, after only checking that the Sesame package is
        // installed; the real library reports onConnect or onDisconnect once its link to the
        // Sesame app is made or lost.
        val installed = try {
            context.packageManager.getPackageInfo(SESAME_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        connected = installed
        if (installed) callback.onConnect() else callback.onDisconnect()
    }

    @JvmStatic
    fun disconnect(context: Context) {
        connected = false
    }

    @JvmStatic
    fun getIntegrationState(context: Context) = connected && integrationEnabled

    @JvmStatic
    fun setIntegrationState(context: Context, enabled: Boolean, callback: IntegrationOnComplete) {
        integrationEnabled = enabled
        callback.onComplete(enabled)
    }

    @JvmStatic
    fun getRecentApps(count: Int): List<SesameShortcut> =
        shortcuts.filter { it.type == "appComponent" }.take(count)

    @JvmStatic
    fun getRecentAppShortcuts(packageName: String?, includeApps: Boolean, count: Int): List<SesameShortcut> =
        shortcuts.filter { (packageName == null || it.packageName == packageName) && (includeApps || it.type != "appComponent") }
            .take(count)

    @JvmStatic
    fun getRecentComponentShortcuts(component: ComponentName, includeApps: Boolean, count: Int): List<SesameShortcut> =
        getRecentAppShortcuts(component.packageName, includeApps, count)
            .filter { it.componentName == null || it.componentName == component.flattenToString() }

    @JvmStatic
    fun createAppConfigIntent(packageName: String): Intent =
        Intent("ninja.sesame.app.action.CONFIG_APP").setPackage(SESAME_PACKAGE).putExtra("packageName", packageName)

    @JvmStatic
    fun addPackageAuth(context: Context, intent: Intent) {
        intent.`package`?.let { authorizedPackages.add(it) }
    }

    /** Starts the first action that carries an intent; false when none could be started. */
    @JvmStatic
    fun runAction(context: Context, actions: Array<ShortcutAction>): Boolean {
        for (action in actions) {
            val uri = action.intentUri ?: continue
            val intent = Intent.parseUri(uri, 0).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            return true
        }
        return false
    }

    @JvmStatic
    fun search(query: String, offset: Int, count: Int, includeApps: Boolean, callback: SuggestOnComplete?, quickCount: Int): SearchResults {
        val matches = shortcuts.filter { (includeApps || it.type != "appComponent") && it.plainLabel.contains(query, ignoreCase = true) }
        val results = SearchResults(
            ++searchIteration,
            query,
            matches.filter { it.type == "quickSearch" }.take(quickCount),
            matches.filter { it.type != "quickSearch" && it.type != "suggestion" }.drop(offset).take(count),
            matches.filter { it.type == "suggestion" },
        )
        callback?.onComplete(results)
        return results
    }

    @JvmStatic
    fun getShortcutInfo(context: Context, shortcut: SesameShortcut): ShortcutInfo? {
        val intent = shortcut.actions.firstNotNullOfOrNull { it.intentUri }?.let { Intent.parseUri(it, 0) } ?: return null
        return ShortcutInfo.Builder(context, shortcut.id)
            .setShortLabel(shortcut.plainLabel)
            .setIntent(intent.setAction(intent.action ?: Intent.ACTION_VIEW))
            .build()
    }

    @JvmStatic
    fun setIntegrationDialog(owner: Any, layout: Int, positiveButton: Int, negativeButton: Int) {
        // Only the owner is kept: the layout and both button ids are ignored, because this stub
        // shows no dialog, while the real library builds its consent dialog from them.
        dialogOwner = owner
    }

    /** The real library shows its consent dialog; with no Sesame here, the integration is just enabled. */
    @JvmStatic
    fun showIntegrationDialog(activity: Activity) {
        integrationEnabled = true
    }
}
