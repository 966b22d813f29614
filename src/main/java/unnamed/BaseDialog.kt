package unnamed

import android.view.View
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.DismissView
import dralalio.launcher.util.FavoritesLayoutMetrics

/**
 * A dialog drawn over [HomeActivity]'s root view. [HomeActivity] gets it from
 * [DialogSource.createDialog], calls [show], passes on [onResume] and [onHide], and learns through
 * [onDismissedListener] when it is gone.
 *
 * With a [layoutRes] the base inflates the dialog's views: [rootView] is the whole overlay,
 * [contentLayout] its `dialog` panel, and a tap on its `dismiss_view` dismisses it. Without one the
 * subclass adds and removes its own views.
 *
 * Dismissal runs once, whichever entry point starts it ([dismiss], [dismissDialog], [destroy]):
 * [saveAndDismiss], then the hooks [onDismiss], [onDismissed] and [onDestroy]; [onDestroy] takes
 * the views out of the window.
 */
abstract class BaseDialog<T : DialogSource>(
    val appComponent: AppComponent,
    val activity: HomeActivity,
    val key: T,
    layoutRes: Int = 0,
) : ViewTreeObserver.OnGlobalLayoutListener, FavoritesLayoutMetrics.OnLayoutChangedListener {

    private val dialogRoot: View? =
        if (layoutRes != 0) activity.layoutInflater.inflate(layoutRes, activity.rootView, false) else null

    /** The dialog panel inside [rootView]. */
    val contentLayout: View by lazy { rootView().findViewById<View>(R.id.dialog) }

    /** Told once the dialog is dismissed; the hosting activity sets it. */
    var onDismissedListener: ((BaseDialog<*>) -> Unit)? = null

    var isShowing = false
        private set

    var isDismissed = false
        private set

    val host: AppComponent get() = appComponent
    val homeActivity: HomeActivity get() = activity
    val hostActivity: HomeActivity get() = activity
    val scope: AppComponent get() = appComponent

    init {
        appComponent.layoutMetrics.addListener(this, false)
        dialogRoot?.findViewById<DismissView>(R.id.dismiss_view)?.clickWithoutMovementListener = { dismiss() }
    }

    fun component(): AppComponent = appComponent
    fun core(): AppComponent = appComponent
    fun model(): T = key
    fun widget(): T = key

    fun rootView(): View = dialogRoot!!
    fun dialogView(): View = rootView()
    fun contentView(): View = contentLayout

    /** The part of the dialog that scales in and out, if its layout has one. */
    fun dialogLayout(): View? = rootView().findViewById(R.id.elastic_drag_layout)

    /** Fades the whole overlay out; dismissal goes on at its end. */
    fun exitAnimator(): ViewPropertyAnimator = AnimationHelper.fadeOut(rootView())

    /** Adds the inflated views to the activity once and waits for their first layout. */
    fun attachToWindow() {
        val root = dialogRoot ?: return
        if (root.parent == null) {
            activity.rootView.addView(root)
            root.viewTreeObserver.addOnGlobalLayoutListener(this)
        }
    }

    open fun show() {
        attachToWindow()
        isShowing = true
        onAttached()
        onShow()
    }

    fun dismiss() {
        if (isDismissed) return
        isDismissed = true
        saveAndDismiss()
    }

    fun dismissDialog() = dismiss()

    fun destroy() = dismiss()

    /** Stops following layout changes. */
    fun releaseViews() {
        appComponent.layoutMetrics.removeListener(this)
    }

    open fun saveAndDismiss() {
        isShowing = false
        releaseViews()
        onDismiss()
        onDismissed()
        onDestroy()
        onDismissedListener?.invoke(this)
    }

    override fun onGlobalLayout() {
        dialogRoot?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
    }

    override fun onLayoutChanged(metrics: FavoritesLayoutMetrics) = onMetricsChanged(metrics)

    open fun onMetricsChanged(newMetrics: FavoritesLayoutMetrics) = onUpdate(newMetrics)

    open fun onUpdate(metrics: FavoritesLayoutMetrics) = onBindItem(metrics)

    /** The layout metrics changed while the dialog is shown. */
    open fun onBindItem(metrics: FavoritesLayoutMetrics) {}

    /** The views were added to the window by [show]. */
    open fun onAttached() {}

    open fun onShow() {
        isShowing = true
    }

    /** The activity went to the background. */
    open fun onHide() {
        isShowing = false
    }

    /** The activity came back while the dialog is up. */
    open fun onResume() {
        isShowing = true
    }

    /** Dismissal started; subclasses play their exit here. */
    open fun onDismiss() {}

    open fun onDismissed() {}

    open fun onDestroy() {
        dialogRoot?.let { activity.rootView.removeView(it) }
    }
}

/** The overlay of a dialog built from a layout; see [BaseDialog.rootView]. */
val BaseDialog<*>.rootView: View get() = rootView()

/**
 * What a dialog is opened for. [HomeActivity] calls [createDialog] and hosts the result.
 */
abstract class DialogSource(val appComponent: AppComponent) {

    /** Whether the dialog takes touches; the host passes them through otherwise. */
    open val isInteractive: Boolean get() = true

    /** Whether back and home presses close the dialog. */
    open fun isDismissible(): Boolean = true

    /** Whether a swipe on the host closes the dialog. */
    open fun isSwipeable(): Boolean = true

    fun getComponent(): AppComponent = appComponent

    abstract fun createDialog(activity: HomeActivity): BaseDialog<*>
}

/** A [DialogSource] whose dialog comes from [create]. */
abstract class BaseKey(appComponent: AppComponent) : DialogSource(appComponent) {
    abstract fun create(activity: HomeActivity): BaseDialog<*>

    override fun createDialog(activity: HomeActivity) = create(activity)
}

/** A [DialogSource] for a dialog over a home section. */
abstract class SectionFactory(appComponent: AppComponent) : DialogSource(appComponent) {
    abstract fun createHomeSection(activity: HomeActivity): BaseDialog<*>

    override fun createDialog(activity: HomeActivity) = createHomeSection(activity)
}

/** A [DialogSource] for a full screen such as the first start. */
abstract class Presenter(appComponent: AppComponent) : DialogSource(appComponent) {
    abstract fun createScreen(activity: HomeActivity): BaseDialog<*>

    override fun createDialog(activity: HomeActivity) = createScreen(activity)
}
