/*
 * Collects stateless helpers that the launcher calls from many places. They cover debug-only
 * thread assertions, haptic feedback, activity and chooser launches that turn failures into error
 * messages, package and home-app queries, widget preview rendering, and coroutine retry loops with
 * doubling delays. Several helpers branch on VersionChecks flags so each platform level gets an
 * API it supports. Some reach hidden platform classes through reflection and log or print failures
 * instead of throwing. The object keeps no state of its own, and the typealiases at the end expose
 * the same members under other names.
 */
package dralalio.launcher.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityOptions
import android.app.AlarmManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.LauncherApps
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Environment
import android.os.Looper
import android.os.Parcelable
import android.os.TransactionTooLargeException
import android.os.VibrationEffect
import android.os.Vibrator
import android.service.notification.NotificationListenerService
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RemoteViews
import androidx.core.content.pm.PackageInfoCompat
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.Dependencies
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.savesystem.EntityException
import dralalio.launcher.settings.SettingsActivity
import dralalio.launcher.ui.FakeActivity
import dralalio.launcher.ui.HomeActivity
import java.util.Collections
import kotlinx.coroutines.delay
import unnamed.ErrorReporter.logExceptionDetails
import unnamed.ErrorReporter.showActivityNotFoundError
import unnamed.ErrorReporter.showUnknownError

object LauncherUtil {

    /**
     * The check runs only in debug builds and throws IllegalStateException off the main thread; in
     * release builds this does nothing, so it cannot stop work on a wrong thread.
     */
    fun assertMainThread() {
        if (LauncherApplication.isDebugBuild()) {
            check(isOnLooper(Looper.getMainLooper()))
        }
    }

    /**
     * In debug builds this throws IllegalStateException when called on the main looper's thread.
     */
    fun assertWorkerThread() {
        if (LauncherApplication.isDebugBuild()) {
            check(!isOnLooper(Looper.getMainLooper()))
        }
    }

    /**
     * A thread without a looper matches only a null argument.
     */
    private fun isOnLooper(looper: Looper?): Boolean {
        return Looper.myLooper() == looper
    }

    /**
     * Picks the richest effect the platform level offers: the predefined click on 29+, a waveform
     * on 26+, otherwise a plain 30 ms buzz. It returns at once on hardware with no vibrator.
     */
    fun vibratePattern(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (!vibrator.hasVibrator()) {
            return
        }
        when {
            VersionChecks.sdkAtLeast29 -> vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK))
            // Timings alternate from an off phase (0 ms off, 10 on, 20 off, 30 on), and -1 plays
            // the pattern once without repeating.
            VersionChecks.sdkAtLeast26 -> vibrator.vibrate(VibrationEffect.createWaveform(longArrayOf(0, 10, 20, 30), -1))
            else -> {
                @Suppress("DEPRECATION")
                vibrator.vibrate(30)
            }
        }
    }

    /**
     * A 5 ms tick; unlike vibratePattern, it tolerates a null vibrator service.
     */
    fun vibrateShort(context: Context) {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator?
        if (vibrator != null && vibrator.hasVibrator()) {
            if (VersionChecks.sdkAtLeast26) {
                vibrator.vibrate(VibrationEffect.createOneShot(5, -1))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(5)
            }
        }
    }



    /**
     * The default options are built anew from the context on each call. Only
     * ActivityNotFoundException is caught, so other failures from startActivity reach the caller.
     */
    fun startChooser(context: Context, intent: Intent, options: Bundle? = ActivityOptionsHelper.makeSlideTransitionOptions(context),
                     newTASK: Boolean = true) {
        try {
            // A null title leaves the chooser with the platform's default heading.
            val chooser = Intent.createChooser(intent, null)
            addLaunchFlags(chooser, newTASK)
            context.startActivity(chooser, options)
        } catch (e: ActivityNotFoundException) {
            showUnknownError(context)
        }
    }

    /**
     * Sets sourceBounds on the caller's own intent object, so the intent stays changed even if the
     * launch fails. A missing activity gets its own message, and every other exception gets the
     * generic one.
     */
    fun startActivityWithSourceBounds(context: Context, intent: Intent, sourceBounds: Rect? = null,
                            options: Bundle? = ActivityOptionsHelper.makeSlideTransitionOptions(context)) {
        try {
            intent.sourceBounds = sourceBounds
            addLaunchFlags(intent)
            context.startActivity(intent, options)
        } catch (e: ActivityNotFoundException) {
            showActivityNotFoundError(context)
        } catch (e: Exception) {
            showUnknownError(context)
        }
    }

    /**
     * Returns true when the extra is absent as well as when it is an instance of type, so only a
     * present extra of another type counts as a mismatch.
     */
    fun isParcelableExtraOfType(intent: Intent, name: String, type: Class<*>): Boolean {
        val extra = intent.getParcelableExtra<Parcelable>(name)
        return extra == null || type.isInstance(extra)
    }

    private fun isHuaweiDevice(): Boolean {
        return Build.MANUFACTURER.contains("huawei", ignoreCase = true)
    }

    /**
     * Tells us whether this is an EMUI Huawei device.
     */
    val isEmui: Boolean get() {
        // Only Huawei makers are checked further. A null from getSystemProperty (reflection
        // failed) counts as EMUI, and so does any non-empty value.
        if (!isHuaweiDevice()) return false
        val emui = getSystemProperty("ro.build.version.emui")
        return emui == null || emui.isNotEmpty()
    }

    /**
     * Reaches StatusBarManager by reflection through the "statusbar" service name. Any failure
     * only prints the stack trace, so the panel stays closed.
     */
    @SuppressLint("PrivateApi", "WrongConstant")
    fun expandNotificationPanel(context: Context) {
        try {
            val statusbarManager = Class.forName("android.app.StatusBarManager")
            val expandPanelMethod = statusbarManager.getMethod("expandNotificationsPanel")
            val service = context.getSystemService("statusbar")
            expandPanelMethod.invoke(service)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }



    /**
     * Schedules HomeActivity to start 100 ms from now, then ends the process with System.exit, so
     * nothing after this call runs. FLAG_CANCEL_CURRENT replaces an earlier pending intent with
     * the same request code. Without an AlarmManager the process keeps running and an error is
     * shown.
     */
    fun restartApp(context: Context) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC,
                    System.currentTimeMillis() + 100,
                    PendingIntent.getActivity(context, 15476,
                            Intent(context, HomeActivity::class.java),
                            PendingIntent.FLAG_CANCEL_CURRENT))
            System.exit(0)
        } else {
            showUnknownError(context)
        }
    }

    /**
     * Disabling and re-enabling the listener component makes the system bind it again, and
     * DONT_KILL_APP keeps this process alive through both changes. On 24+ a rebind is also
     * requested. Failures are logged, not thrown.
     */
    fun rebindNotificationListener(context: Context) {
        try {
            val pm = context.packageManager
            val componentName = NotificationListener.getComponentName(context)
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP)
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            if (VersionChecks.sdkAtLeast24) {
                NotificationListenerService.requestRebind(componentName)
            }
        } catch (e: Exception) {
            logExceptionDetails(e)
        }
    }

    @JvmStatic
    fun getPackageVersionCode(pm: PackageManager, packageName: String): Long {
        return try {
            PackageInfoCompat.getLongVersionCode(pm.getPackageInfo(packageName, 0))
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }

    }

    /**
     * Null when the package is not installed.
     */
    fun getApplicationInfo(pm: PackageManager, packageName: String): ApplicationInfo? {
        try {
            return pm.getPackageInfo(packageName, 0).applicationInfo
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return null
    }

    /**
     * If the primary external storage is removable, its own state decides. Otherwise the first
     * removable volume among the app's external files directories must be mounted, and with none
     * the answer is false. Any exception is logged and gives false.
     */
    fun isExternalStorageMounted(context: Context): Boolean {
        return try {
            if (Environment.isExternalStorageRemovable()) {
                Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            } else {
                val dirs = context.getExternalFilesDirs(null)
                val external = dirs?.firstOrNull { it != null && Environment.isExternalStorageRemovable(it) }
                external != null && Environment.MEDIA_MOUNTED == Environment.getExternalStorageState(external)
            }
        } catch (e: Exception) {
            logExceptionDetails(e)
            false
        }
    }

    /**
     * Looks only at the direct cause, not at e itself or deeper causes: a binder call that failed
     * on a too-large transaction or a dead remote process.
     */
    fun isTransientError(e: Exception): Boolean {
        return e.cause is TransactionTooLargeException || e.cause is DeadObjectException
    }

    /**
     * Matches only the plain form of an app launch: ACTION_MAIN, an explicit component, exactly
     * one category which is CATEGORY_LAUNCHER, no data, and no extras or an empty bundle. Adding
     * any extra makes it false.
     */
    fun isLauncherIntent(intent: Intent?): Boolean {
        return intent != null
                && Intent.ACTION_MAIN == intent.action
                && intent.component != null
                && intent.categories != null
                && intent.categories!!.size == 1
                && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && TextUtils.isEmpty(intent.dataString)
                && (intent.extras?.keySet()?.isEmpty() ?: true)
    }


    /**
     * Compares the package of the activity resolving the HOME intent with this app's package; a
     * null resolution gives false.
     */
    fun isDefaultLauncher(context: Context): Boolean {
        val resolveInfo = context.packageManager
                .resolveActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)
        return try {
            resolveInfo?.activityInfo?.packageName == context.packageName
        } catch (e: Exception) {
            logExceptionDetails(e)
            true
        }
    }

    /**
     * Null when the extra is missing or holds some other Parcelable type.
     */
    fun getPinItemRequest(intent: Intent): LauncherApps.PinItemRequest? {
        val extra = intent.getParcelableExtra<Parcelable>("android.content.pm.extra.PIN_ITEM_REQUEST") ?: return null
        return extra as? LauncherApps.PinItemRequest
    }

    /** The pin request was accepted: the add-item dialog is done. */
    fun onPinAccepted(activity: Activity) {
        activity.finish()
    }

    /**
     * True only when the resolved home activity belongs neither to the system package "android",
     * where the resolver shown without a default lives, nor to this app.
     */
    fun isThirdPartyHome(context: Context): Boolean {
        val resolveInfo = context.packageManager
                .resolveActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)
        return resolveInfo != null
                && "android" != resolveInfo.activityInfo.packageName
                && context.packageName != resolveInfo.activityInfo.packageName
    }

    /**
     * All three helpers build an unsynchronized lazy (LazyThreadSafetyMode.NONE). The first read
     * runs g, but concurrent first reads can run it more than once, so each delegate should be
     * read from one thread.
     */
    inline fun <T> lazy(noinline g: () -> T) = kotlin.lazy(LazyThreadSafetyMode.NONE, g)

    inline fun <T> fastLazy(noinline g: () -> T) = kotlin.lazy(LazyThreadSafetyMode.NONE, g)

    inline fun <T> lazyInit(noinline g: () -> T) = kotlin.lazy(LazyThreadSafetyMode.NONE, g)

    /** A short tick, as a drag reaches a target. */
    fun vibrate(context: Context) = vibrateShort(context)

    /** The version code the app rows keep to notice updates. */
    fun getPackageSize(pm: PackageManager, packageName: String) = getPackageVersionCode(pm, packageName)

    /** After a change made from another app (an icon pack applied), shows the home screen with it. */
    fun notifySaved(context: Context) = openHomeScreenAnimated(context)

    /**
     * Inflates rv into a throwaway FrameLayout, measures it at exactly the cell size from
     * layoutMetrics, and lays it out; any failure there returns null. The drawing is then scaled
     * down to approxWidth when that is smaller than the measured width.
     */
    fun renderWidgetPreview(dependencies: Dependencies, activity: Activity, rv: RemoteViews, hostInfo: AppWidgetProviderInfo, approxWidth: Int): Bitmap? {
        val requiredSize = dependencies.layoutMetrics.widgetSizeOf(hostInfo)
        val minWidth = requiredSize.x
        val minHeight = requiredSize.y

        val view: View
        val w: Int
        val h: Int
        try {
            view = rv.apply(activity, FrameLayout(activity))
            view.measure(View.MeasureSpec.makeMeasureSpec(minWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(minHeight, View.MeasureSpec.EXACTLY))
            w = view.measuredWidth
            h = view.measuredHeight
            view.layout(0, 0, w, h)
        } catch (e: Exception) {
            return null
        }

        val scale: Float
        val pW: Int
        val pH: Int
        // Values below 1, or at least the measured width, keep full size. Example: measured 400 by
        // 200 with approxWidth 200 gives scale 0.5 and a 200 by 100 bitmap, while approxWidth 0 or
        // 400 gives 400 by 200.
        if ((approxWidth < 1) || (approxWidth > w - 1)) {
            scale = 1f
            pW = w
            pH = h
        } else {
            scale = approxWidth / w.toFloat()
            pW = approxWidth
            pH = (h * scale).toInt()
        }

        val preview = Bitmap.createBitmap(pW, pH, Bitmap.Config.ARGB_8888)
        val c = Canvas(preview)
        // Scaling the canvas lets the view draw at its measured size while landing in the smaller
        // bitmap.
        c.scale(scale, scale)
        view.draw(c)
        // Detaches the bitmap so the returned bitmap is no longer the canvas's drawing target.
        c.setBitmap(null)

        return preview
    }

    /**
     * FakeActivity is enabled before the HOME intent is sent, so it is a resolvable home candidate
     * at that moment. Afterwards it is returned to its manifest default state.
     */
    private fun openHomeScreen(context: Context) {
        try {
            val pm = context.packageManager
            val cn = ComponentName(context, FakeActivity::class.java)
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP)
            context.startActivity(
                    Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            pm.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP)
        } catch (e: ActivityNotFoundException) {
            showUnknownError(context)
        } catch (e: Exception) {
            showUnknownError(context)
            logExceptionDetails(e)
        }
    }

    @JvmStatic
    fun openSettingsHome(appComponent: AppComponent) {
        // On EMUI the home-app settings screen is tried first. If it cannot be opened, or on other
        // systems, the HOME intent path is used.
        val context = appComponent.context
        if (isEmui) {
            try {
                context.startActivity(
                        Intent("android.settings.HOME_SETTINGS").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: Exception) {
                logExceptionDetails(e)
                openHomeScreen(context)
            }
        } else {
            openHomeScreen(context)
        }
    }

    /** Sesame's link to the launcher's side of the integration: the settings, where its switch is. */
    fun openSesameConfig(activity: Activity) {
        activity.startActivity(Intent(activity, SettingsActivity::class.java))
    }

    /**
     * Restricting the HOME intent to this package brings up this launcher without a chooser. The
     * custom animation has no enter animation and fades the old screen out.
     */
    fun openHomeScreenAnimated(context: Context) {
        context.startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .setPackage(context.packageName).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                ActivityOptions.makeCustomAnimation(context, 0, android.R.anim.fade_out).toBundle())
    }

    fun getPreviewViews(request: LauncherApps.PinItemRequest): RemoteViews? {
        // Null when the request has no extras or the preview extra is not a RemoteViews.
        return request.extras?.run { get(AppWidgetManager.EXTRA_APPWIDGET_PREVIEW) as? RemoteViews }
    }

    fun getRemoteViews(request: LauncherApps.PinItemRequest) = getPreviewViews(request)

    /**
     * Goes through startChooser, so the intent is wrapped in a chooser, animated as a scale-up
     * from view.
     */
    fun startActivityFromView(context: Context, intent: Intent, view: View) {
        startChooser(context, intent, ActivityOptionsHelper.makeScaleUpOptions(view))
    }

    /**
     * Only -1 is refused, with EntityException; any other value, other negatives included, is
     * passed back unchanged.
     */
    fun checkSerialNumber(serialNumber: Long): Long {
        if (serialNumber == -1L) {
            throw EntityException("serial number invalid")
        }
        return serialNumber
    }

    /**
     * Returns false when pendingIntent is null or has been cancelled. On 23+ intent fills in the
     * pending intent and the launch scales up from source; below that, intent and source are
     * ignored.
     */
    fun sendPendingIntent(context: Context, pendingIntent: PendingIntent?, intent: Intent?, source: View): Boolean {
        if (pendingIntent == null) return false
        if (VersionChecks.sdkAtLeast23) {
            try {
                pendingIntent.send(context, 0, intent, null, null, null, ActivityOptionsHelper.makeScaleUpOptions(source))
            } catch (e: PendingIntent.CanceledException) {
                return false
            }
        } else {
            try {
                pendingIntent.send()
            } catch (e: PendingIntent.CanceledException) {
                return false
            }
        }
        return true
    }

    /**
     * Calls the hidden SystemProperties.get by reflection. It returns the value, an empty string
     * for a null result, or null when reflection fails, which isEmui counts as EMUI.
     */
    private fun getSystemProperty(propName: String): String? {
        var line: String? = null
        try {
            val clazz = Class.forName("android.os.SystemProperties")
            val getter = clazz.getDeclaredMethod("get", String::class.java)

            val x = getter.invoke(null, propName) as String?
            line = x?.ifEmpty { "" } ?: ""
        } catch (ex: Exception) {
            logExceptionDetails(ex)
        }
        return line
    }

    /**
     * Gives the same result as sendPendingIntent, with intent optional and the view passed before
     * the pending intent.
     */
    fun sendPendingIntentFromView(context: Context, source: View, pendingIntent: PendingIntent?, intent: Intent? = null): Boolean {
        if (pendingIntent == null) return false
        try {
            if (VersionChecks.sdkAtLeast23) pendingIntent.send(context, 0, intent, null, null, null, ActivityOptionsHelper.makeScaleUpOptions(source)) else pendingIntent.send()
        } catch (e: PendingIntent.CanceledException) {
            return false
        }
        return true
    }

    // Turns a negative binarySearch result into its insertion point.
    @JvmStatic
    fun abs(num: Int): Int = if (num < 0) -(num + 1) else num

    /** [value] kept within [min] and [max]. */
    fun coerceIn(min: Int, max: Int, value: Int): Int = value.coerceIn(min, max)


    /**
     * inList must be sorted by comp, or binarySearch returns meaningless indexes. Each element of
     * outList removes at most one equal entry, so duplicates in inList leave the others behind.
     */
    fun <T> removeAll(inList: MutableList<T>, outList: List<T>, comp: Comparator<in T>) {
        for (t in outList) {
            val index = Collections.binarySearch(inList, t, comp)
            if (index >= 0) {
                inList.removeAt(index)
            }
        }
    }
    /**
     * Calls block up to maxTries times, passing attempt indexes from 0. A failure that shouldRetry
     * rejects ends with null, and so does a failure on the final attempt.
     */
    suspend fun <T> retryExponentialBackoff(maxTries:Int = Int.MAX_VALUE, initialDelay: Long = 500, maxDelay: Long = 64000,
                                                      shouldRetry: (Exception) -> Boolean, block: suspend (attempt: Int) -> T?): T? {
        var currentDelay = initialDelay
        // repeat runs maxTries - 1 guarded attempts, and the last call sits outside the loop so no
        // delay follows it. With maxTries 1 the loop is skipped and block runs once with attempt
        // 0.
        repeat(maxTries - 1) { attempt ->
            try {
                return block(attempt)
            } catch (e: Exception) {
                if (!shouldRetry(e)) return null
            }

            delay(currentDelay)
            // Waits double and are capped at maxDelay: with the defaults they run 500, 1000, 2000
            // and so on, until 32000 doubles to 64000 and stays there.
            currentDelay = (currentDelay * 2.0).toLong().coerceAtMost(maxDelay)
        }

        try {
            return block(maxTries - 1)
        }catch (e : Exception){
            shouldRetry(e)
            return null
        }
    }

    // Retries only on BRException; a failure on the last attempt is swallowed.
    suspend fun <T> retryBillingOperation(maxTries:Int = Int.MAX_VALUE, initialDelay: Long = 500, maxDelay: Long = 64000,
                                         block: suspend (attempt: Int) -> T){
        // Exceptions other than BRException are not caught and reach the caller at once. Delays
        // after each BRException double up to maxDelay, as in retryExponentialBackoff.
        var currentDelay = initialDelay
        repeat(maxTries - 1) { attempt ->
            try {
                block(attempt)
                return
            } catch (e: BRException) {
                delay(currentDelay)
                currentDelay = (currentDelay * 2.0).toLong().coerceAtMost(maxDelay)
            }
        }

        try {
            block(maxTries - 1)
        }catch (e : BRException){}
    }

}

/** Lazy delegates and thread assertions, under the names their callers import. */
typealias LazyUtil = LauncherUtil
typealias ThreadAssert = LauncherUtil
typealias ThreadUtils = LauncherUtil
