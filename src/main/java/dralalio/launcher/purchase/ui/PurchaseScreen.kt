package dralalio.launcher.purchase.ui

import android.view.ViewGroup
import dralalio.launcher.util.awaitLaidOut

/**
 * Simple lifecycle-managed screen whose content view is inflated into the activity's root view.
 * Analogous to an [android.app.Fragment], but for only purchase screens.
 */
abstract class PurchaseScreen(val activity: PurchaseProActivity, layoutId: Int) {

    protected val parentView = activity.rootView
    protected val contentView = activity.layoutInflater.inflate(layoutId, parentView, false) as ViewGroup

    init {
        parentView.addView(contentView)
    }

    open fun onEnter() {}

    suspend fun onCreateSuspend() {
        contentView.awaitLaidOut()
        onResume()
    }

    /**
     * Called from [onResume]. When reached through [onCreateSuspend], [contentView] has already
     * been laid out.
     */
    protected open suspend fun onUpdate() {
        // Nothing to do
    }

    open suspend fun onResume() {
        onUpdate()
    }

    open suspend fun onDestroy() {
        parentView.removeView(contentView)
    }

    open fun onExit() {
        // Nothing to do
    }

    /** Lays the content out and plays its entry animation ([startAnimation]). */
    suspend fun show() {
        onCreateSuspend()
        startAnimation()
    }

    /** Plays the exit animation and removes the content ([destroyAndWaitForAnimation]). */
    suspend fun hide() {
        destroyAndWaitForAnimation()
    }

    /** The entry animation; it starts once the content is laid out. */
    open suspend fun startAnimation() {
        contentView.awaitLaidOut()
    }

    /** The exit animation, after which the content is removed. */
    open suspend fun destroyAndWaitForAnimation() {
        onDestroy()
    }
}
