/*
 * Manages app widgets on the home screen: it lists widget providers across user profiles, runs
 * widget creation through binding permission, configuration and a replace confirmation, and builds
 * the host views for widget cells. One `pendingRequest` slot carries the creation state across
 * activity launches. `requestCreateWidget` fills it, `handlePendingRequest` acts on it with an
 * Activity, and `onActivityResult` consumes it, either chaining a follow-up request or deleting
 * widget ids that were never placed. As a listener of the app list feed, it also deletes database
 * rows, cache entries and widget ids of items that are replaced or removed.
 */
package dralalio.launcher.widget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.TransactionTooLargeException
import android.view.View
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.core.UiContext
import dralalio.launcher.imported.ImportedWidgetHost
import dralalio.launcher.imported.WidgetView
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.util.ComponentKey
import dralalio.launcher.util.PackageUserKey
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.VersionChecks
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActionType
import unnamed.AppListFeed
import unnamed.ErrorReporter
import unnamed.HomeAdapter
import unnamed.HomeScreenManager
import unnamed.ItemInfo2
import unnamed.LaunchArgs
import unnamed.WidgetCell
import unnamed.reload

/** The home list, bound anew when the home widget's margins change. */
private val HomeScreenManager.updater: HomeAdapter get() = adapter()
/**
 * Reloading is the whole update; `updateHomeWidgetAlignment` calls it after changing a cell's
 * margin mode.
 */
private fun HomeAdapter.update() = reload()

/**
 * Registers itself with the app list feed during construction, so every instance gets
 * `onItemChanged` and `onItemReplaced` calls. It is open so a subclass can override
 * `getProvidersFor`.
 */
open class WidgetManager(val context: UiContext) : AppListFeed.Listener {
    internal val appContext: Context = context.appContext
    val appComponent: UiContext get() = context
    private val userProfiles = context.userProfiles

    protected val appWidgetManager = AppWidgetManager.getInstance(appContext)
    internal val widgetHost = ImportedWidgetHost(context)

    // Gates `startListening`; it starts as true.
    private var listening = true
    // Single slot: a new request overwrites an unhandled one, which `requestCreateWidget` only
    // logs.
    private var pendingRequest: PendingRequest? = null

    // Gathers the providers of every user profile. If one binder transaction is too large, the
    // whole result is an empty list, and providers already gathered are dropped.
    val installedProviders: List<AppWidgetProviderInfo>
        get() {
            val list = ArrayList<AppWidgetProviderInfo>()
            try {
                for (handle in userProfiles.userProfiles) {
                    list.addAll(appWidgetManager.getInstalledProvidersForProfile(handle))
                }
            } catch (_: TransactionTooLargeException) {
                return emptyList()
            }

            return list
        }

    init {
        context.saveManager.appListFeed.addListener(this)
    }

    companion object {
        /**
         * Returns `SystemWidgetManager` on API 26 and above, and the base class otherwise.
         */
        fun create(context: UiContext): WidgetManager =
            if (VersionChecks.sdkAtLeast26) {
                SystemWidgetManager(context)
            } else {
                WidgetManager(context)
            }
    }

    fun stopListening() {
        widgetHost.stopListening()
    }

    // The label follows the feed's replace mode at the moment it is read.
    val widgetActionStringId: Int
        get() = if (context.saveManager.appListFeed.isReplaceMode) {
            R.string.pref_custom_widget_replace
        } else {
            R.string.pref_custom_widget_add
        }

    fun startListening() {
        if (listening) {
            widgetHost.startListening()
        }
    }

    fun addListener(listener: ImportedWidgetHost.ProvidersChangedListener) {
        widgetHost.addListener(listener)
    }

    fun removeListener(listener: ImportedWidgetHost.ProvidersChangedListener) {
        widgetHost.removeListener(listener)
    }

    fun setWidgetHostActive(active: Boolean) {
        widgetHost.setActive(active)
    }

    // Acts only when the feed's current item is a `WidgetCell` whose mode differs, so passing the
    // mode it already has does nothing. The in-memory value and the list reload happen first on
    // the calling thread; the database write follows on IO. A failed write is only logged, so
    // memory and database can differ.
    fun updateHomeWidgetAlignment(marginMode: Int) {
        val item = context.saveManager.appListFeed.currentItem
        if (item is WidgetCell) {
            if (item.marginMode != marginMode) {
                item.marginMode = marginMode
                context.configLoader.updater.update()

                context.launch {
                    withContext(Dispatchers.IO) {
                        try {
                            context.database.profileDao
                                .updateMarginMode(item.itemData.id, marginMode)
                        } catch (e: Exception) {
                            ErrorReporter.logExceptionDetails(e)
                        }
                    }
                }
            }
        }
    }

    // With a null key, this returns the providers of all profiles. With a key, it returns one
    // profile's providers that belong to the key's package. Unlike `installedProviders`, it does
    // not catch `TransactionTooLargeException`.
    protected open fun getProvidersFor(packageUserKey: PackageUserKey?): List<AppWidgetProviderInfo> {
        if (packageUserKey == null) {
            val list = ArrayList<AppWidgetProviderInfo>()
            for (userHandle in context.userProfiles.userProfiles) {
                list.addAll(appWidgetManager.getInstalledProvidersForProfile(userHandle))
            }

            return list
        }
        // Copied into a mutable list so the iterator can drop the other packages in place.
        val list = appWidgetManager.getInstalledProvidersForProfile(packageUserKey.user).toMutableList()
        val iter = list.iterator()
        while (iter.hasNext()) {
            val entry = iter.next()
            if (entry.provider.packageName != packageUserKey.packageName) {
                iter.remove()
            }
        }

        return list
    }

    // Narrows the providers through `key.toComponentSpec()` and returns the first one whose
    // component equals the key's, or null.
    fun findProviderInfo(key: ComponentKey): AppWidgetProviderInfo? {
        val providers = getProvidersFor(key.toComponentSpec())
        for (info in providers) {
            if (key.componentName == info.provider) {
                return info
            }
        }

        return null
    }

    // The home widget was removed, nothing in its place: its rows and its id go as on a replace
    override fun onItemChanged(type: Int, oldItem: ItemInfo2?, newItem: ItemInfo2?) {
        // A new item goes through the replace path, which only cleans up the old item.
        if (newItem != null) {
            onItemReplaced(type, oldItem, newItem)
        } else if (oldItem != null) {
            context.launch { removeFeedDependentItemInfo(oldItem) }
        }
    }

    // `position` is not used; only the old item is cleaned up, in a coroutine.
    override fun onItemReplaced(position: Int, oldItem: ItemInfo2?, newItem: ItemInfo2) {
        context.launch {
            oldItem?.let { removeFeedDependentItemInfo(it) }
        }
    }

    // For items whose `itemData.type` is 1, this deletes the profile row and the page row (with
    // second argument 0) on IO; failures there are only logged. Cache removal runs for every type
    // outside the try, so its errors propagate. Type-1 items must be `WidgetCell`s, or the cast at
    // the end throws.
    suspend fun removeFeedDependentItemInfo(item: ItemInfo2) {
        withContext(Dispatchers.IO) {
            try {
                if (item.itemData.type == 1) {
                    val database: DataBase = context.database
                    database.profileDao.deleteById(item.itemData.id)
                    database.pageDao.deleteById(item.itemData.id, 0)
                }
            } catch (e: Exception) {
                ErrorReporter.logExceptionDetails(e)
            }
            context.cacheDao.removeCache(item.itemData)
        }

        if (item.itemData.type == 1) {
            // Runs after the IO block returns, on the caller's dispatcher, through
            // `context.widgetManager` rather than `this`.
            context.widgetManager.deleteAppWidgetId((item as WidgetCell).widgetId)
        }
    }

    fun requestCreateWidget(
        providerInfo: AppWidgetProviderInfo,
        activity: Activity? = null,
        configurable: Boolean = true,
        showReplaceDialog: Boolean = true,
        callback: WidgetCallback? = null,
        dataExtra: Bundle? = null,
        launchArgs: LaunchArgs = context.saveManager.appListFeed
    ) {
        // Reports that an earlier request that was never handled is being overwritten.
        if (pendingRequest != null) {
            ErrorReporter.logExceptionDetails(RuntimeException("old pending request got thrown away"))
        }

        // A callback that forbids creation stops the request before any widget id is allocated.
        if (callback != null && !callback.isAllowed) {
            return
        }

        val replace = launchArgs.isReplaceMode
        val request =
            if (showReplaceDialog && replace) {
                PendingWidgetRequest(
                    5399,
                    info = providerInfo,
                    callback = callback,
                    configurable = configurable,
                    launchArgs = launchArgs
                )
            } else {
                val provider = providerInfo.provider
                val appWidgetId = widgetHost.allocateAppWidgetId()

                // If binding succeeds and no configuration is needed, the widget is added at once
                // and no request stays pending. For example, with `configurable` true but a
                // provider with a null `configure`, the widget is added directly.
                val type = if (appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, provider, dataExtra)) {
                    if (!configurable || providerInfo.configure == null) {
                        addWidgetToHome(appWidgetId, providerInfo, callback)

                        return
                    }

                    5397
                } else {
                    // no permission
                    5398
                }

                PendingWidgetRequest(type, appWidgetId, providerInfo, callback, configurable, launchArgs)
            }

        // With an activity, the request is handled now; without one, an action is dispatched so a
        // receiver can handle it later.
        pendingRequest = request
        if (activity != null) {
            handlePendingRequest(activity)
        } else {
            context.actionReceiver.dispatch(ActionType.CREATE_OR_UPDATE_WIDGET)
        }
    }

    // Branches on the request type; every type except 5399 launches an activity whose result comes
    // back through `onActivityResult`.
    fun handlePendingRequest(activity: Activity) {
        val request = pendingRequest ?: return
        when (request) {
            is PendingWidgetRequest -> when (request.type) {
                // Asks the system for bind permission, passing the allocated widget id, provider
                // and profile. The request stays pending for result code 5398, and it is cleared
                // only if no activity can handle the intent.
                5398 -> {
                    val providerInfo = request.info
                    val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, request.requestCode)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, providerInfo.provider)
                        .putExtra(
                            AppWidgetManager.EXTRA_APPWIDGET_PROVIDER_PROFILE,
                            providerInfo.profile
                        )

                    try {
                        activity.startActivityForResult(intent, 5398)
                    } catch (e: ActivityNotFoundException) {
                        ErrorReporter.showUnknownErrorAndLog(appContext, e)
                        pendingRequest = null
                    }
                }

                // The request stays pending until the configuration result arrives; it is cleared
                // if the activity cannot start.
                5397 -> {
                    if (!request.configurable) {
                        throw IllegalStateException("widget configuration not allowed")
                    }

                    if (!startConfigureActivity(activity, request.requestCode, request.type)) {
                        pendingRequest = null
                    }
                }

                // The request is cleared before the dialog opens, because the positive-button
                // handler receives the request directly.
                5399 -> {
                    pendingRequest = null
                    MaterialDialog(activity).apply {
                        title(R.string.dialog_widgets_favorites_replace_title)
                        message(R.string.dialog_widgets_favorites_replace_text)
                        positiveButton(
                            R.string.dialog_widgets_favorites_replace_positive,
                            click = WidgetErrorHandler(request, this@WidgetManager, activity)
                        )
                        negativeButton(R.string.dialog_widgets_favorites_replace_negative)
                        show()
                    }
                }

                // The activity is launched with result code 5401, and the request is cleared right
                // away; `onActivityResult` accepts 5401 without adding a widget.
                5401 -> {
                    if (!request.configurable) {
                        throw IllegalStateException("widget configuration not allowed")
                    }

                    startConfigureActivity(activity, request.requestCode, request.type)
                    pendingRequest = null
                }

                else -> throw SwitchCaseException(request.type)
            }

            else -> throw SwitchCaseException(request.toString())
        }
    }

    // `require` throws `IllegalArgumentException` for id -1. The feed is read before the coroutine
    // starts, so the widget goes to the feed that was current at call time.
    private fun addWidgetToHome(
        appWidgetId: Int,
        providerInfo: AppWidgetProviderInfo,
        callback: WidgetCallback?
    ) {
        require(appWidgetId != -1)
        { "id invalid" }

        if (callback != null && !callback.isAllowed) {
            return
        }

        val feed = context.saveManager.appListFeed
        context.launch {
            completeAddWidget(this@WidgetManager, providerInfo, appWidgetId, feed, callback)
        }
    }

    // Returns true when the result belongs to widget creation, and false for result codes it does
    // not own or when no request is pending.
    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ): Boolean {
        if (requestCode == 5401) {
            pendingRequest = null
            return true
        }

        if (requestCode != 5397
            && requestCode != 5398
        ) {
            return false
        }
        // The slot is taken and cleared first, so a chained `handlePendingRequest` sees only the
        // follow-up request.
        val request = pendingRequest ?: return false
        pendingRequest = null
        when (request) {
            is PendingWidgetRequest -> {
                when (requestCode) {
                    5397 -> if (resultCode == Activity.RESULT_OK) {
                        addWidgetToHome(request.requestCode, request.info, request.callback)
                    }

                    5398 -> if (resultCode == Activity.RESULT_OK) {
                        // Once bound, a configurable widget still has to go through its configuration
                        if (!request.configurable || request.info.configure == null) {
                            addWidgetToHome(request.requestCode, request.info, request.callback)
                        } else {
                            // Re-queues the same widget id as a configuration request and launches
                            // it at once.
                            pendingRequest = PendingWidgetRequest(
                                5397,
                                request.requestCode,
                                request.info,
                                request.callback,
                                request.configurable,
                                request.launchArgs
                            )
                            handlePendingRequest(activity)
                        }
                    }

                    else -> {
                        return false
                    }
                }
            }

            else -> throw SwitchCaseException(request.toString())
        }

        //Get the id of the widget that was added to the home (-1 if it was rejected)
        val widgetId = data?.getIntExtra(
            AppWidgetManager.EXTRA_APPWIDGET_ID,
            -1
        ) ?: -1

        // Finished adding widget. Delete the appWidgetId if it
        // wasn't already added, or if the code wasn't RESULT_OK.
        val widgetRequest = request as PendingWidgetRequest
        // The id is kept only when the result is OK, echoes the same widget id and the callback
        // still allows it. For example, an OK result with extra 42 for request id 42 returns here.
        if (widgetId != -1
            && widgetRequest.requestCode == widgetId
            && resultCode == Activity.RESULT_OK
            && (widgetRequest.callback == null || widgetRequest.callback.isAllowed)
        ) {
            return true
        }

        // If the bind for id 42 is cancelled and no data comes back, `widgetId` is -1. Id 42 is
        // deleted, and the second call passes -1, which `deleteAppWidgetId` ignores.
        deleteAppWidgetId(widgetRequest.requestCode)
        if (widgetRequest.requestCode != widgetId) {
            deleteAppWidgetId(widgetId)
        }

        return true
    }

    // -1 marks "no id", so it is never passed to the host.
    fun deleteAppWidgetId(appWidgetId: Int) {
        if (appWidgetId != -1) {
            widgetHost.deleteAppWidgetId(appWidgetId)
        }
    }

    // Returns null in safe mode, when the provider is gone, or when the host makes no view.
    // Otherwise it returns a host view, or a `RoundedWidgetHostView` placeholder while the cell
    // still carries flags.
    fun createWidgetView(item: WidgetCell, holder: WidgetAttachment): WidgetView? {
        val pm = context.appContext.packageManager
        if (pm.isSafeMode) {
            return null
        }

        // Flag 2 gives no info, flag 1 looks up the provider by key, and otherwise the info comes
        // from the bound widget id.
        val info: AppWidgetProviderInfo? = when {
            item.hasFlag(2) -> null
            item.hasFlag(1) -> findProviderInfo(item.providerKey)
            else -> appWidgetManager.getAppWidgetInfo(item.widgetId)
        }

        // The binding block runs only when flag 2 is absent and at least one flag is set.
        if (!item.hasFlag(2) && !item.hasNoFlags()) {
            if (info == null) {
                // The provider is gone, no view is created for this item.
                return null
            }

            if (item.hasFlag(1)) {
                // Without flag 16, a fresh id is allocated, and 16 is ORed into `cellRow` before
                // the bind is tried.
                if (!item.hasFlag(16)) {
                    item.widgetId = widgetHost.allocateAppWidgetId()
                    item.cellRow = item.cellRow or 16

                    val configurable = item.hasFlag(32)
                    // Stored intent extras go to the bind only when flag 32 is set.
                    val widgetIntent = if (configurable) {
                        item.widgetIntent?.extras
                    } else {
                        null
                    }

                    val provider = item.providerKey
                    val bound = appWidgetManager.bindAppWidgetIdIfAllowed(
                        item.widgetId,
                        provider.user,
                        provider.componentName,
                        widgetIntent
                    )
                    // The intent and flag 32 are cleared whether or not the bind succeeds.
                    item.widgetIntent = null
                    item.setFlag(32, false)
                    // A successful bind clears all flags. If the provider has a configure activity
                    // and no extras were supplied, flag 4 is set again, so the cell gets a
                    // placeholder view.
                    if (bound) {
                        item.clearFlags()
                        if (info.configure != null && !configurable) {
                            item.setFlag(4, true)
                        }
                    }
                }
            } else if (item.hasFlag(4) && info.configure == null) {
                item.clearFlags()
            }
        }

        val wv: WidgetView?
        if (item.hasNoFlags()) {
            if (info == null) {
                holder.view.post { context.saveSystem.removeWidget(item) }
                return null
            }

            item.setProviderInfo(info)
            wv = widgetHost.createWidgetView(appContext, item.widgetId, info)

            if (wv == null) {
                return null
            }
        } else {
            wv = RoundedWidgetHostView(context)
        }

        // Both the real view and the placeholder get the same setup; the tag links the view back
        // to its cell.
        wv.visibility = View.VISIBLE
        wv.isFocusable = true
        wv.tag = item

        wv.widgetViewHolder = holder
        wv.setPadding(0, 0, 0, 0)

        return wv
    }

    // Passes no options and zero intent flags. Any exception, not only
    // `ActivityNotFoundException`, shows a toast and returns false.
    private fun startConfigureActivity(activity: Activity, appWidgetId: Int, requestCode: Int): Boolean {
        var didSucceed = false
        try {
            widgetHost.startAppWidgetConfigureActivityForResult(
                activity,
                appWidgetId,
                0,
                requestCode,
                null
            )

            didSucceed = true
        } catch (e: Exception) {
            Toast.makeText(appContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show()
        }

        return didSucceed
    }

    // `type` selects the branch in `handlePendingRequest`; `launchArgs` is carried along unchanged
    // to any chained request.
    abstract class PendingRequest(val type: Int, val launchArgs: LaunchArgs)

    // `requestCode` holds the allocated widget id, or -1 when none has been allocated yet, as on
    // the replace-dialog path.
    class PendingWidgetRequest(
        type: Int,
        val requestCode: Int = -1,
        val info: AppWidgetProviderInfo,
        val callback: WidgetCallback?,
        val configurable: Boolean = true,
        launchArgs: LaunchArgs
    ) : PendingRequest(type, launchArgs)

    // `isAllowed` is checked when a request is made, before adding a widget, and when a result is
    // accepted.
    interface WidgetCallback {
        val isAllowed: Boolean
        fun onWidgetAllocated(widgetId: Int)
    }
}

/** Asks [widgetHost] to create a widget of [info] for the home screen. */
fun requestCreateWidget(widgetHost: WidgetManager, info: AppWidgetProviderInfo) {
    // Uses the defaults: no activity, so an action is dispatched; configurable; replace dialog
    // shown; the feed's current launch arguments.
    widgetHost.requestCreateWidget(info)
}
