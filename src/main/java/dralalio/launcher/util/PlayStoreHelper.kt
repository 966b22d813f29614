/*
 * Opens this app's store page and decides whether the running version must be treated as outdated.
 * openDownloadLink first looks for a Play Store activity that resolves the package intent, and
 * opens the remote-config download link only when none is found. Both launch paths add the same
 * launch flags, take source bounds from the view when one is given, and pass launch failures to
 * ErrorReporter. isVersionBlacklisted reads min_version and blacklisted_versions from remote
 * config and keeps its first answer in cachedResult.
 */
package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.view.View
import dralalio.launcher.core.AppComponent
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import unnamed.ErrorReporter

object PlayStoreHelper {
    /**
     * Null until isVersionBlacklisted first runs; after that every call returns this value, so
     * remote values fetched later are not read again.
     */
    private var cachedResult: Boolean? = null

    /** The view's bounds on screen, where the opened page grows from. */
    private fun viewBounds(view: View) = getSourceBounds(view)
    @JvmStatic
    fun openDownloadLink(appComponent: AppComponent, view: View?) {
        // Any true result means a Play Store activity was matched, even if starting it threw, so
        // the web link is tried only when no match exists.
        if (tryOpenPlayStore(appComponent.context, view)) {
            return
        }
        val intent: Intent = UrlLauncher.createViewIntent(
                appComponent.remoteConfig.getString("external_download_link")
        )
        addLaunchFlags(intent)
        intent.sourceBounds = if (view != null) viewBounds(view) else null
        val context: Context = appComponent.context
        try {
            context.startActivity(intent)
        } catch (ignored: ActivityNotFoundException) {
            ErrorReporter.showActivityNotAvailableError(context)
        } catch (e: Exception) {
            ErrorReporter.showUnknownErrorAndLog(context, e)
        }
    }

    /** Opens this app's page in the Play Store; false when the Play Store is not there. */
    @JvmStatic
    fun tryOpenPlayStore(appComponent: AppComponent, view: View?): Boolean =
            tryOpenPlayStore(appComponent.context, view)

    @JvmStatic
    private fun tryOpenPlayStore(context: Context, view: View?): Boolean {
        // Intent for this app's own package, queried below to find which activities can handle it.
        val intent: Intent = AppInfoUtils.createPackageIntent(context, "dralalio.launcher")
        for (resolveInfo in context.packageManager.queryIntentActivities(intent, 0)) {
            // Only the Play Store's package is accepted; other apps that resolve the intent are
            // passed over.
            if (resolveInfo.activityInfo.applicationInfo.packageName == "com.android.vending") {
                val activityInfo: ActivityInfo = resolveInfo.activityInfo
                val name = ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)
                addLaunchFlags(intent)
                intent.sourceBounds = if (view != null) viewBounds(view) else null
                // Setting the component sends the start straight to the matched Play Store
                // activity instead of leaving the choice of handler to the system.
                intent.component = name
                try {
                    context.startActivity(intent)
                } catch (ignored: ActivityNotFoundException) {
                    ErrorReporter.showActivityNotAvailableError(context)
                } catch (e: Exception) {
                    ErrorReporter.showUnknownErrorAndLog(context, e)
                }
                // Returns after the first match whether or not startActivity threw, since any
                // error has already gone to ErrorReporter.
                return true
            }
        }
        return false
    }

    /**
     * Returns whether this version is below the remote minimum version or listed in the
     * remote blacklist; the result is cached after the first check.
     */
    fun isVersionBlacklisted(remoteConfig: FirebaseRemoteConfig): Boolean {
        // Both true and false are cached, so only the first call reaches remote config.
        cachedResult?.let { return it }
        val minVersion: Long = remoteConfig.getLong("min_version")
        // getLong gives 0 for a missing key, so an unset min_version selects the time rule instead
        // of the version checks.
        if (minVersion == 0L) {
            // Without a configured minimum, versions count as outdated after a fixed timestamp.
            if (System.currentTimeMillis() > 1597135132718L) {
                cachedResult = true
                return true
            }
            cachedResult = false
            return false
        }
        // Example: with min_version 400, 373 falls below it and the result is true; with 300, the
        // blacklist is checked next.
        val running = 373
        if (running >= minVersion) {
            val blacklistedVersions: String = remoteConfig.getString("blacklisted_versions")
            var isBlacklisted = false
            // An empty list blacklists nothing, so a version at or above the minimum passes.
            if (blacklistedVersions.isNotEmpty()) {
                try {
                    // Example: "371,373" parses to [371, 373], which contains 373, giving true; an
                    // entry such as " 373" with a space throws instead.
                    isBlacklisted = blacklistedVersions
                            .split(",")
                            .map { it.toInt() }
                            .contains(running)
                } catch (e: NumberFormatException) {
                    // A list that fails to parse is logged and leaves isBlacklisted false, so the
                    // version passes.
                    ErrorReporter.logExceptionDetails(e)
                }
            }
            if (!isBlacklisted) {
                cachedResult = false
                return false
            }
        }
        // Reached when running is below min_version or when the list contains it.
        cachedResult = true
        return true
    }
}

/** The version check and store links, under the names their callers import. */
typealias StoreUtil = PlayStoreHelper
/**
 * Each alias names the same object, so calls through any of them share one cachedResult.
 */
typealias StoreLinks = PlayStoreHelper
typealias VersionCheck = PlayStoreHelper
typealias VersionChecker = PlayStoreHelper
typealias RemoteConfigUtils = PlayStoreHelper
