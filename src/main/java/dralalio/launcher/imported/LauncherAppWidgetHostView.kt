/*
 * Shows one hosted app widget and adds launcher behaviour to it: long-press detection through
 * TouchHandler, a keyboard focus mode, a fallback to an error view, and auto-advance driven by the
 * host. All instances share auto-advance state through a companion SparseBooleanArray of widget
 * ids. refreshAdvanceState adds or removes this widget's id when the view attaches or gets new
 * RemoteViews, and updateAutoAdvanceSchedule then starts or stops a runnable that posts itself
 * again, based on window visibility, whether a handler exists, and that membership. The touch
 * methods record the down point and cancel the pending long press once movement passes the touch
 * slop; after a long press fires, onInterceptTouchEvent takes over the gesture.
 */
package dralalio.launcher.imported

import android.annotation.SuppressLint
import android.appwidget.AppWidgetHostView
import android.graphics.Rect
import android.os.SystemClock
import android.util.SparseBooleanArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Advanceable
import android.widget.RemoteViews
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.TouchHandler
import dralalio.launcher.util.reportError
import dralalio.launcher.widget.WidgetAttachment
import unnamed.ActionType

@SuppressLint("ViewConstructor")
open class LauncherAppWidgetHostView(
        val mainViewModel: AppComponent
) : AppWidgetHostView(mainViewModel.context), View.OnLongClickListener {

    /**
     * Must be assigned before onLongClick runs or before refreshWidgetViewHolder runs on an
     * attached view; otherwise the lateinit access throws.
     */
    lateinit var widgetViewHolder: WidgetAttachment

    /**
     * Recomputed after every layout; when it is true, touch down dispatches
     * BLOCK_TOUCH_INTERCEPTION and a long click dispatches ALLOW_TOUCH_INTERCEPTION.
     */
    private var hasAdapterChild: Boolean = false
    /**
     * Stays 0 until the view is first attached, so before that any movement at all cancels the
     * long press.
     */
    private var touchSlop: Float = 0F
    private var touchDownX: Float = 0F
    private var touchDownY: Float = 0F

    private val layoutInflater: LayoutInflater = LayoutInflater.from(context)
    private val touchHandler = TouchHandler(this, this)

    companion object {
        // Widget ids whose views are advanced by any host
        private val advancingWidgetIds = SparseBooleanArray()
    }

    /**
     * A single lazily created Runnable per view, so removeCallbacks can find the same instance
     * that was posted.
     */
    private val autoAdvanceRunnable = LauncherUtil.lazy {
        object : Runnable {
            override fun run() {
                advanceAndReschedule()
            }
        }
    }

    /**
     * While this is false, scheduleAutoAdvance posts nothing, which ends the tick loop.
     */
    private var autoAdvancing: Boolean = false
    private var focusMode: Boolean = false

    private fun scheduleAutoAdvance() {
        if (!autoAdvancing) {
            return
        }
        // Align to the next 20s boundary, staggered by 250ms per advancing widget
        val uptime = SystemClock.uptimeMillis()
        // For uptime 45300 this gives 45300 + 20000 − 5300 = 60000; if this id sits at index 2
        // among the advancing ids, the offset of 500 below makes the tick 60500.
        var nextScheduleTime = uptime + 20000 - uptime % 20000
        nextScheduleTime += advancingWidgetIds.indexOfKey(appWidgetId) * 250L
        // The handler is null while the view is detached, and then nothing is posted.
        handler?.postAtTime(autoAdvanceRunnable.value, nextScheduleTime)
    }

    private fun getAdvanceable(): Advanceable? {
        val info = appWidgetInfo
        // Returns null while detached. onDetachedFromWindow drops the id itself, since the view
        // still counts as attached there.
        if (info != null && info.autoAdvanceViewId != AdapterView.INVALID_POSITION && isAttachedToWindow) {
            val vid = info.autoAdvanceViewId
            val advanceable = findViewById<View>(vid)
            if (advanceable is Advanceable) {
                return advanceable
            }
        }
        return null
    }

    private fun advanceAndReschedule() {
        // When there is no advanceable, nothing advances, but the loop still reschedules while
        // autoAdvancing is true.
        getAdvanceable()?.advance()

        // re-post the next tick of the loop
        scheduleAutoAdvance()
    }

    override fun clearChildFocus(child: View) {
        super.clearChildFocus(child)
        applyFocusSelection(false)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Releasing Escape in focus mode leaves focus mode and moves focus back onto the host view
        // itself.
        if (focusMode && event.keyCode == KeyEvent.KEYCODE_ESCAPE && event.action == KeyEvent.ACTION_UP) {
            focusMode = false
            requestFocus()
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun dispatchUnhandledMove(focused: View, direction: Int): Boolean {
        // Swallow unhandled focus moves while in focus mode
        return focusMode
    }

    override fun getDescendantFocusability(): Int {
        // Children can take focus only in focus mode; otherwise only the host view itself is
        // focusable.
        return if (focusMode) FOCUS_BEFORE_DESCENDANTS else FOCUS_BLOCK_DESCENDANTS
    }

    override fun getErrorView(): View {
        return layoutInflater.inflate(R.layout.view_widget_error, this, false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Reads the platform touch slop in pixels, used by both touch methods.
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
        refreshAdvanceState()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        advancingWidgetIds.delete(appWidgetId)
        // The id has just been deleted, so this sees no membership and stops a running loop.
        updateAutoAdvanceSchedule()
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        if (gainFocus) {
            focusMode = false
            applyFocusSelection(false)
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // A new gesture clears any long-press state left from the last one before the check
            // below.
            touchHandler.cancel()
        }
        // After a long press has fired, the host intercepts the rest of the gesture, so children
        // stop getting events.
        if (touchHandler.isLongPressed) {
            touchHandler.cancel()
            return true
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownY = ev.y
                if (hasAdapterChild) {
                    mainViewModel.actionDispatcher.dispatchWithExtra(ActionType.BLOCK_TOUCH_INTERCEPTION)
                }
                touchHandler.schedule()
            }
            MotionEvent.ACTION_MOVE -> if (Math.abs(ev.x - touchDownX) > touchSlop || Math.abs(ev.y - touchDownY) > touchSlop) {
                touchHandler.cancel()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchHandler.cancel()
        }
        // Returning false lets children keep receiving the gesture.
        return false
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        try {
            super.onLayout(changed, l, t, r, b)
        } catch (e: RuntimeException) {
            // A failure while laying out the widget's content is not rethrown; instead the error
            // view is shown in a posted message.
            post { showErrorView() }
        }
        hasAdapterChild = hasAdapterDescendant(this)
    }

    override fun onLongClick(v: View): Boolean {
        if (hasAdapterChild) {
            mainViewModel.actionDispatcher.dispatchWithExtra(ActionType.ALLOW_TOUCH_INTERCEPTION)
        }
        // The tile adapter's result decides whether the long click is consumed.
        return mainViewModel.configLoader.tileAdapter.onTileLongClick(widgetViewHolder, v)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownX = ev.x
                touchDownY = ev.y
            }
            MotionEvent.ACTION_MOVE -> if (Math.abs(ev.x - touchDownX) > touchSlop || Math.abs(ev.y - touchDownY) > touchSlop) {
                touchHandler.cancel()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchHandler.cancel()
        }
        // Always returns true, so this view gets the rest of a gesture that no child took.
        return true
    }

    override fun requestChildFocus(child: View, focused: View?) {
        super.requestChildFocus(child, focused)

        // The host shows as selected only when a child has focus in focus mode.
        applyFocusSelection(focusMode && focused != null)
        if (focused != null) {
            focused.isFocusableInTouchMode = false
        }
    }

    override fun updateAppWidget(remoteViews: RemoteViews?) {
        try {
            super.updateAppWidget(remoteViews)
        } catch (e: Throwable) {
            // Errors while applying RemoteViews are reported, not rethrown; advance state is still
            // refreshed afterwards.
            e.reportError()
        }

        refreshAdvanceState()
    }

    private fun refreshAdvanceState() {
        // Tell the widget that this host drives its advancing
        getAdvanceable()?.fyiWillBeAdvancedByHostKThx()
        val shouldAdvanceFromHost = getAdvanceable() != null
        val isAdvancing = advancingWidgetIds.indexOfKey(appWidgetId) >= 0
        // Membership changes only on a mismatch; for example, new RemoteViews that no longer
        // contain the advance view delete the id and stop the loop.
        if (shouldAdvanceFromHost != isAdvancing) {
            if (shouldAdvanceFromHost) {
                advancingWidgetIds.put(appWidgetId, true)
            } else {
                advancingWidgetIds.delete(appWidgetId)
            }
            updateAutoAdvanceSchedule()
        }
    }

    private fun updateAutoAdvanceSchedule() {
        val h = handler
        // Advancing needs all three: a visible window, a handler (so the view is attached), and
        // this id among the advancing ids.
        val shouldBeAdvancing = windowVisibility == View.VISIBLE && h != null && advancingWidgetIds.indexOfKey(appWidgetId) >= 0
        if (shouldBeAdvancing != autoAdvancing) {
            autoAdvancing = shouldBeAdvancing
            // Any pending tick is removed first, so at most one is queued; when stopping,
            // scheduleAutoAdvance then returns without posting.
            h?.removeCallbacks(autoAdvanceRunnable.value)
            scheduleAutoAdvance()
        }
    }

    fun refreshWidgetViewHolder() {
        if (!isAttachedToWindow) {
            return
        }
        widgetViewHolder.reapplyWidget()
    }

    fun showErrorView() {
        try {
            val info = appWidgetInfo
            // Without provider info, null is passed instead; failures are reported, not thrown.
            val remoteViews = if (info != null) RemoteViews(info.provider.packageName, 0) else null
            updateAppWidget(remoteViews)

        } catch (e: Exception) {
            e.reportError("Error while switching to error view")
        }

    }

    private fun hasAdapterDescendant(p: ViewGroup): Boolean {
        // Searches depth-first and stops at the first AdapterView found; children that are not
        // ViewGroups are skipped, since an AdapterView is itself a ViewGroup.
        if (p is AdapterView<*>) {
            return true
        }
        val childCount = p.childCount
        for (i in 0 until childCount) {
            val child = p.getChildAt(i)
            if (child !is ViewGroup) {
                continue
            }
            val hasAdapterChild = hasAdapterDescendant(child)
            if (hasAdapterChild) {
                return true
            }
        }
        return false
    }

    private fun applyFocusSelection(selected: Boolean) {
        // The selected state is the only visible effect of focus mode in this class.
        isSelected = selected
    }
}
