/*
 * Hosts the launcher's app widgets: it creates LauncherAppWidgetHostView instances and keeps each
 * one in a SparseArray keyed by widget id, so it can refresh or drop them later. On SDK 25 and
 * above, setActive turns listening on and off. While the host is not listening, createWidgetView
 * hands out DeferredWidgetHostView placeholders; once startListening succeeds, each deferred view
 * in the map is asked to refresh. Provider-list changes are forwarded to the registered
 * ProvidersChangedListener objects. A widget's height is written both to the item store and to the
 * widget's own options.
 */
package dralalio.launcher.imported

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.os.DeadObjectException
import android.os.TransactionTooLargeException
import android.util.SparseArray
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.VersionChecks
import dralalio.launcher.util.reportError
import dralalio.launcher.widget.DeferredWidgetHostView

class ImportedWidgetHost(private val mainViewModel: AppComponent) : AppWidgetHost(mainViewModel.context, HOST_ID) {

    /**
     * Set to true before super.startListening runs, so it stays true even when that call fails and
     * the failure is swallowed; createWidgetView reads it to choose deferred or real views.
     */
    private var listening: Boolean = false

    /**
     * Holds the last value passed to setActive, so a repeated value returns early and start or
     * stop is not called twice in a row.
     */
    private var hostActive: Boolean = false

    private var canListen: Boolean = true

    /**
     * Keyed by appWidgetId; onCreateView and the deferred branch of createWidgetView add entries,
     * and deleteAppWidgetId and clearViews remove them.
     */
    private val hostViews = SparseArray<LauncherAppWidgetHostView>()
    private val listeners = ArrayList<ProvidersChangedListener>()

    fun setActive(active: Boolean) {
        // Below SDK 25 setActive does nothing at all, and listening is left to direct calls of
        // startListening and stopListening.
        if (!VersionChecks.sdkAtLeast25 || hostActive == active) {
            return
        }
        hostActive = active
        if (active) {
            if (canListen) {
                startListening()
            }
        } else {
            stopListening()
        }
    }

    /** Tells the widget of [appWidgetId] the height it is shown at, in dp, and stores it. */
    fun updateWidgetSize(appWidgetId: Int, heightDp: Int) {
        mainViewModel.database.itemStore.updateHeight(appWidgetId, heightDp)
        val manager = AppWidgetManager.getInstance(mainViewModel.context)
        val options = manager.getAppWidgetOptions(appWidgetId)
        // Min and max are both set to the same value, so the provider sees a fixed height; for
        // example 120 gives min 120 and max 120.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightDp)
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightDp)
        manager.updateAppWidgetOptions(appWidgetId, options)
    }

    fun addListener(listener: ProvidersChangedListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: ProvidersChangedListener) {
        listeners.remove(listener)
    }

    override fun clearViews() {
        super.clearViews()
        hostViews.clear()
    }

    override fun deleteAppWidgetId(appWidgetId: Int) {
        super.deleteAppWidgetId(appWidgetId)
        hostViews.remove(appWidgetId)
    }

    override fun onProviderChanged(appWidgetId: Int, appWidget: AppWidgetProviderInfo) {
        super.onProviderChanged(appWidgetId, appWidget)
    }

    override fun onProvidersChanged() {
        if (listeners.isEmpty()) {
            return
        }
        // Loops over a copy, so a listener can add or remove listeners during its callback without
        // breaking the iteration.
        for (listener in ArrayList(listeners)) {
            listener.onProvidersChanged()
        }
    }

    public override fun startListening() {
        listening = true
        try {
            super.startListening()
        } catch (e: Exception) {
            // These failures are ignored and the views are not refreshed
            if (e.cause is TransactionTooLargeException) {
                return
            } else if (e.cause is DeadObjectException) {
                return
            } else if (e is NullPointerException) {
                return
            }
            // Any other exception is rethrown wrapped, and the refresh loop below is then skipped.
            throw RuntimeException(e)
        }

        // Only deferred views are refreshed here; refreshWidgetViewHolder returns early for views
        // that are not attached to a window.
        for (i in hostViews.size() - 1 downTo 0) {
            val view = hostViews.valueAt(i)
            if (view is DeferredWidgetHostView) {
                view.refreshWidgetViewHolder()
            }
        }
    }

    public override fun stopListening() {
        listening = false
        super.stopListening()
    }

    override fun onCreateView(context: Context,
                              appWidgetId: Int,
                              appWidget: AppWidgetProviderInfo?): LauncherAppWidgetHostView {
        val view = LauncherAppWidgetHostView(mainViewModel)
        // super.createView reaches this method, so real views are registered under their id here.
        hostViews.put(appWidgetId, view)
        return view
    }

    fun createWidgetView(context: Context,
                         appWidgetId: Int,
                         appWidget: AppWidgetProviderInfo): LauncherAppWidgetHostView? {
        // Not listening yet: hand out a deferred view
        if (!listening) {
            val deferredView = DeferredWidgetHostView(mainViewModel)
            deferredView.setAppWidget(appWidgetId, appWidget)
            // Registered under the id so that a later successful startListening can refresh this
            // placeholder.
            hostViews.put(appWidgetId, deferredView)
            return deferredView
        }

        return try {
            // The cast holds because this class's onCreateView always returns a
            // LauncherAppWidgetHostView.
            super.createView(context, appWidgetId, appWidget) as LauncherAppWidgetHostView
        } catch (e: Exception) {
            if (LauncherUtil.isTransientError(e)) {
                // Reuses a view that is already registered for this id, for example one that
                // onCreateView made before the failure, and builds a new one only if none exists.
                val inflatedView: LauncherAppWidgetHostView = hostViews.get(appWidgetId) ?: onCreateView(context, appWidgetId, appWidget)

                // Fall back to the error view
                inflatedView.setAppWidget(appWidgetId, appWidget)
                inflatedView.showErrorView()
                inflatedView

            } else {
                // Other errors are reported and null is returned, so callers must handle having no
                // view.
                e.reportError()
                null
            }
        }
    }

    interface ProvidersChangedListener {
        fun onProvidersChanged()
    }

    companion object {

        private const val HOST_ID = 4354
    }
}
