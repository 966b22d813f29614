/*
 * Wraps Firebase Analytics for the launcher and gates both analytics collection and the
 * Crashlytics crash reporter on one stored boolean preference. The constructor reads that
 * preference, starts Crashlytics in the background only if it is already true, and gets the
 * Analytics instance either way. Turning the preference on through the save path re-applies
 * collection and starts Crashlytics; the flag `initCrashlyticsStarted` makes that start happen at
 * most once per instance. The logging methods build small bundles and send named events, with open
 * actions rate-limited through `lastOpenActionTime`.
 */
package unnamed

import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.BootContext
import dralalio.launcher.notification.NotificationEntry
import dralalio.launcher.savesystem.sql.PackedIntPair
import dralalio.launcher.util.DialogHelper
import com.crashlytics.android.Crashlytics
import com.google.firebase.analytics.FirebaseAnalytics
import io.fabric.sdk.android.Fabric
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EventLogger(
    val launcher: BootContext.AppDependencies,
    private val coroutineScope: CoroutineScope
) {

    // Time before which further open actions are not logged
    private var lastOpenActionTime = 0L

    private val firebaseAnalytics: FirebaseAnalytics

    /**
     * Set once and never cleared, so repeated enables never launch a second Crashlytics init on
     * the same instance.
     */
    private var initCrashlyticsStarted = false

    init {
        // The preference defaults to false, so Crashlytics stays off until the user opts in.
        val isAnalyticsEnabled = launcher.preferences.getBoolean("dralalio.launcher.key.ANALYTICS", false)
        if (isAnalyticsEnabled) {
            initCrashlyticsAsync()
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(launcher.context)
    }

    private fun initCrashlyticsAsync() {
        if (!initCrashlyticsStarted) {
            // The flag is set before the coroutine runs, so a second call made while the init is
            // still pending returns without launching again.
            initCrashlyticsStarted = true
            coroutineScope.launch {
                // `Fabric.with` runs on the IO dispatcher, off the caller's thread.
                withContext(Dispatchers.IO) {
                    Fabric.with(launcher.context, Crashlytics())
                }
            }
        }
    }

    fun setAnalyticsEnabled(enabled: Boolean) {
        val isEnablingNow = launcher.preferences.getBoolean("dralalio.launcher.key.ANALYTICS", false)
        // With stored true and `enabled` false, `analytics_disabled` is logged before saving,
        // while collection is still on. With stored false and `enabled` true, saving comes first,
        // so `analytics_enabled` is logged after collection is on. With both true,
        // `analytics_keep_enabled` is logged, and with both false nothing happens.
        if (isEnablingNow != enabled) {
            if (!enabled) {
                logEvent("analytics_disabled")
            }
            saveAnalyticsEnabled(enabled)
            if (enabled) {
                logEvent("analytics_enabled")
            }
        } else if (enabled) {
            logEvent("analytics_keep_enabled")
        }
    }

    fun saveAnalyticsEnabled(enabled: Boolean) {
        // `apply()` writes the preference asynchronously, while collection is switched in the next
        // line straight away.
        launcher.preferences.edit().putBoolean("dralalio.launcher.key.ANALYTICS", enabled).apply()
        applyAnalyticsEnabled(enabled)
    }

    fun logWidgetAdded(cell: WidgetCell?) {
        if (cell != null) {
            val bundle = Bundle()
            bundle.putString("widget_component", cell.providerKey.component.flattenToShortString())
            firebaseAnalytics.logEvent("widget_add", bundle)
        }
    }

    private fun applyAnalyticsEnabled(enabled: Boolean) {
        firebaseAnalytics.setAnalyticsCollectionEnabled(enabled)
        // Disabling only turns off Analytics collection; it does not undo a Crashlytics start made
        // earlier.
        if (enabled) {
            initCrashlyticsAsync()
        }
    }

    fun logOpenAction() {
        val now = System.currentTimeMillis()
        // With the interval at 180000 ms, a call at t=1000 logs and sets the limit to 181000. A
        // call at 100000 is then skipped, and one at 181001 logs again.
        if (now > lastOpenActionTime) {
            lastOpenActionTime = now + minOpenActionIntervalMillis
            firebaseAnalytics.logEvent("open_action", Bundle())
        }
    }

    fun trackActivity(activity: Activity) {
        val isAnalyticsEnabled = launcher.preferences.getBoolean("dralalio.launcher.key.ANALYTICS", false)
        // The dialog receives this logger and the flag currently stored.
        DialogHelper.showAnalyticsDialog(this, activity, isAnalyticsEnabled)
    }

    fun logSearch(query: String?) {
        // `isEmpty` is true for both null and "", so neither of them logs a search.
        if (!TextUtils.isEmpty(query)) {
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SEARCH_TERM, query)
            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SEARCH, bundle)
        }
    }

    fun logActionItemOpen(
        launcher: AppComponent,
        itemInfo: ItemInfo,
        info: AppItem?,
        notification: NotificationEntry? = null
    ) {
        val now = System.currentTimeMillis()
        val logItemType = launcher.themeManager.shouldLogItemType()
        // `tryRefresh(now)` decides whether either event is sent, and the item-type event also
        // needs the theme's `shouldLogItemType()`.
        if (itemInfo.tryRefresh(now)) {
            if (logItemType) {
                val bundle = Bundle()
                bundle.putInt("info_type", itemInfo.data.infoType)
                firebaseAnalytics.logEvent("open_action_item", bundle)
            }
            val bundle = Bundle()
            bundle.putString("location", ItemLocation.getLocation(launcher, info))
            firebaseAnalytics.logEvent("open_item", bundle)
        }
        // The parameter `launcher` shadows the property, so the launch and the recording use the
        // passed `AppComponent`. The open is recorded whether or not any event was logged.
        launcher.launch {
            itemInfo.recordItemOpen(now, launcher)
        }
    }

    fun logQuickReplySent(packageName: String?) {
        // The package name only decides whether the event is sent; the bundle stays empty.
        if (!TextUtils.isEmpty(packageName)) {
            val bundle = Bundle()
            firebaseAnalytics.logEvent("quick_reply_sent", bundle)
        }
    }

    fun logNotifDialogNeutral() {
        firebaseAnalytics.logEvent("notif_dialog_neutral", Bundle())
    }

    fun logAddedToFavorites(value: Int) {
        val bundle = Bundle()
        bundle.putInt(FirebaseAnalytics.Param.VALUE, value)
        firebaseAnalytics.logEvent("added_to_favorites", bundle)
    }

    fun logEvent(eventName: String) {
        firebaseAnalytics.logEvent(eventName, Bundle())
    }

    fun logNotifDialogChoice(positive: Boolean) {
        firebaseAnalytics.logEvent(
            if (positive) "notif_dialog_positive" else "notif_dialog_negative",
            Bundle()
        )
    }

    fun logSearchEntry(type: LauncherActionType) {
        val name = LogNames.getLogName(type)
        // Types for which `getLogName` returns null send nothing.
        if (name != null) {
            firebaseAnalytics.logEvent(name, Bundle())
        }
    }

    /** The app list feed took [cell], see [logWidgetAdded]. */
    fun onWidgetUpdated(cell: WidgetCell?) = logWidgetAdded(cell)

    /** Logs [eventName], see [logEvent]. */
    fun track(eventName: String) = logEvent(eventName)

    /** Logs that the screen [screenName] is shown. */
    fun setScreenName(screenName: String) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName)
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle)
    }

    /** The terms were accepted on the first start: usage data and crash reports are on from then on. */
    fun setFirstStartMode(accepted: Boolean) = saveAnalyticsEnabled(accepted)

    /** Logs how many favourites the first start added, see [logAddedToFavorites]. */
    fun setItemCount(count: Int) = logAddedToFavorites(count)

    /** The usage data dialog of the settings, see [trackActivity]. */
    fun showOptOutDialog(activity: Activity) = trackActivity(activity)

    companion object {

        // This lives in the companion, so every instance shares the same interval.
        private var minOpenActionIntervalMillis: Long = 180000L

    }
}

/** The record of the item: its type is logged. */
private val ItemInfo.data: PackedIntPair get() = itemData

/** The type half of a record. */
private val PackedIntPair.infoType: Int get() = getY()
