package unnamed

import android.animation.TimeInterpolator
import android.os.Handler
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.VelocityTracker
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnTouchListener
import android.view.ViewConfiguration
import android.view.ViewPropertyAnimator
import android.view.ViewTreeObserver
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import androidx.core.math.MathUtils
import androidx.dynamicanimation.animation.SpringForce
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.ClickableConstraintLayout
import dralalio.launcher.util.DismissView
import dralalio.launcher.util.FavoritesLayoutMetrics
import dralalio.launcher.util.SwitchCaseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max

class ResizeDialog : BaseDialog<HomeSectionFactory>, ViewTreeObserver.OnGlobalLayoutListener, OnTouchListener {
    private val dialogLayout: ClickableConstraintLayout
    private val dismissView: DismissView

    private val screenLayout: FavoritesLayoutMetrics
    private val paddingHandle: PaddingResizeHandle
    private val widgetHandle: WidgetResizeHandle?

    private var touchStartY = 0f
    private var translationY = 0f

    private var velocityTracker: VelocityTracker
    private val maxFlingVelocity: Int

    private val handleHeight: Float
    private val maxTop: Int
    private val maxTranslation: Float

    constructor(
        appComponent: AppComponent,
        activity: HomeActivity,
        sectionFactory: HomeSectionFactory
    ) : super(appComponent, activity, sectionFactory) {
        screenLayout = appComponent.favoritesMetrics

        handleHeight = appComponent.context.resources.getDimension(R.dimen.material72)
        // maxTop is the lowest y a handle centre may reach: container height minus the bottom
        // inset minus half a handle, e.g. 2000 - 100 - 84 = 1816 for a 168px handle.
        maxTop = screenLayout.containerHeight - screenLayout.maxBottomInset - (handleHeight / 2).toInt()
        maxTranslation = maxTop.toFloat()

        dialogLayout =
            activity.layoutInflater.inflate(R.layout.dialog_resize, activity.rootView, false) as ClickableConstraintLayout
        dismissView = dialogLayout.findViewById(R.id.dismiss_view)

        // The padding handle must exist before the widget handle is built, because the
        // WidgetResizeHandle constructor reads paddingHandle.getMaxPosition() to compute its
        // limitOffset.
        paddingHandle = PaddingResizeHandle()

        // Obtained once here and fed every touch event in onTouch; it is recycled in onDestroy, so
        // no touch may reach onTouch after that.
        velocityTracker = VelocityTracker.obtain()
        maxFlingVelocity = ViewConfiguration.get(appComponent.context).scaledMaximumFlingVelocity

        ActionDispatcher.dispatch(appComponent.actionContext, ActionType.SMOOTH_SCROLL_TO_TOP)
        activity.rootView.addView(dialogLayout)

        // Handles can only be placed once the inflated layout has been measured, so their setup
        // waits for the first layout pass.
        with(dialogLayout.viewTreeObserver) {
            addOnGlobalLayoutListener(this@ResizeDialog)
        }

        // Tapping the dismiss area without dragging closes the dialog through destroy(), which
        // ends up in onDestroy below.
        dismissView.clickWithoutMovementListener = { destroy() }

        val item = appComponent.launcherSections.activeSection.itemInfo
        // A widget handle exists only when the active section's item is a WidgetCell; otherwise
        // every widget-handle call below is skipped through the ?. operator.
        widgetHandle = if (item is WidgetCell) {
            WidgetResizeHandle(item)
        } else {
            null
        }

        // Setting any click listener also marks the view clickable, so the handle view's listener
        // is a shared instance that ignores the click.
        widgetHandle?.handleView?.setOnClickListener(NoOpClickListener.instance)
    }

    private class NoOpClickListener : OnClickListener {
        override fun onClick(v: View) {
            // do nothing
        }

        companion object {
            val instance = NoOpClickListener()
        }
    }

    /**
     * Each handle plays its exit animation, saves its result if it changed and schedules removal
     * of dialogLayout; the velocity tracker is released last.
     */
    override fun onDestroy() {
        super.onDestroy()

        paddingHandle.onDestroy()
        widgetHandle?.onDestroy()
        velocityTracker.recycle()
    }

    override fun onResume() {
        // Intentionally left empty.
    }

    /**
     * The listener removes itself first so that the handles are positioned on the first layout
     * pass only and later layouts do not snap them back.
     */
    override fun onGlobalLayout() {
        with(dialogLayout.viewTreeObserver) {
            removeOnGlobalLayoutListener(this@ResizeDialog)
        }

        paddingHandle.onGlobalLayout()
        widgetHandle?.onGlobalLayout()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Every event is recorded, including DOWN, so the velocity computed on UP covers the whole
        // drag.
        velocityTracker.addMovement(event)

        when (event.action) {
            ACTION_DOWN -> {
                // Stores the gap between the finger and the handle's top, so that during MOVE the
                // handle keeps the same grab point instead of jumping to the finger.
                touchStartY = event.rawY - v.y
                findHandle(v).cancelThumbAnimation()
                widgetHandle?.let {
                    it.cancelThumbAnimation()

                    // When the padding handle is grabbed, the widget handle hides its buttons and
                    // switches to its stiff spring so it can trail the padding handle through
                    // moveThumb during the drag.
                    if (v.id == R.id.resize_handle_padding) {
                        it.setMoveButtonVisibility(false)
                        it.setUndoButtonVisibility(false)
                        it.animateThumb()
                    }
                }
            }

            ACTION_CANCEL, ACTION_UP -> {
                // Units of 1000 give pixels per second, capped at the platform's maximum fling
                // velocity.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())

                val centerY = (v.y + v.height / 2f).toInt()
                // The handle's centre is passed, not its top, because positions are centre
                // coordinates; a non-zero fling velocity selects collapseSpring in
                // animateThumbToPos.
                findHandle(v).applyPosition(centerY, velocityTracker.yVelocity)

                paddingHandle.setUndoButtonVisibility()
                widgetHandle?.setUndoButtonVisibility()

                paddingHandle.setMoveButtonVisibility(true)
                widgetHandle?.setMoveButtonVisibility(true)
            }

            ACTION_MOVE -> {
                // The new top is kept between 0 and maxTranslation - handleHeight, e.g. with
                // maxTranslation 1816 and handleHeight 168 a drag to 1700 stops at 1648.
                translationY = event.rawY - touchStartY
                val newY = if (translationY <= 0f) {
                    0f
                } else if (translationY + handleHeight > maxTranslation) {
                    maxTranslation - handleHeight
                } else {
                    translationY
                }
                v.y = newY

                // Only the padding handle drags the widget handle along, placing the widget thumb
                // at the padding centre plus the widget's current offset.
                when (v.id) {
                    R.id.resize_handle_padding ->
                        widgetHandle?.moveThumb(v.y + v.height / 2f)
                }

                return true
            }

            else -> return false
        }

        return true
    }

    /**
     * resize_handle_widget only gets this touch listener when a WidgetResizeHandle is constructed,
     * so the !! is reached only when widgetHandle is set; other ids throw.
     */
    private fun findHandle(v: View): ResizeHandle {
        return when (v.id) {
            R.id.resize_handle_padding -> paddingHandle
            R.id.resize_handle_widget -> widgetHandle!!
            else -> throw SwitchCaseException(v.id)
        }
    }

    /**
     * Any layout metrics change closes the dialog instead of repositioning the handles.
     */
    override fun onUpdate(metrics: FavoritesLayoutMetrics) {
        super.onUpdate(metrics)
        destroy()
    }

    /**
     * A handle's position is the y of its centre in dialog coordinates; the view's y is its top,
     * so position - height / 2 converts between the two.
     */
    abstract inner class ResizeHandle : OnGlobalLayoutListener, OnClickListener {
        val handleView: View
        protected val thumbAnimator: ThumbAnimator

        private val lineView: View
        private val moveButton: View
        private val undoButton: View
        private val undoTouchTarget: View

        /**
         * expandSpring, with a damping ratio of exactly 1, is used for moves without velocity such
         * as undo and release; collapseSpring, softer, is used for flings.
         */
        private val expandSpring: SpringForce
        private val collapseSpring: SpringForce

        private var undoShown = false
        private var moveShown = false

        private var position = 0

        fun getPosition(): Int {
            return position
        }

        fun setPosition(position: Int) {
            this.position = position
        }

        abstract fun getMaxPosition(): Int
        abstract fun getMinPosition(): Int
        abstract fun clampPosition(position: Int): Int

        constructor(handleView: View) {
            this.handleView = handleView

            lineView = handleView.findViewById(R.id.line)
            moveButton = handleView.findViewById(R.id.move_button)
            undoButton = handleView.findViewById(R.id.undo_button)
            undoTouchTarget = handleView.findViewById(R.id.undo_button_touch_target)

            expandSpring = SpringForce(0f).apply {
                setDampingRatio(0.75f / 0.75f)
                setStiffness(500f)
            }

            collapseSpring = SpringForce(0f).apply {
                setDampingRatio(0.85f)
                setStiffness(200f)
            }

            thumbAnimator = ThumbAnimator(handleView, ThumbConfig.DEFAULT).apply {
                setValue(0f)
            }

            // Clicks on the undo target go to this handle's onClick, while drags on the handle go
            // to the dialog's onTouch.
            undoTouchTarget.setOnClickListener(this)
            handleView.setOnTouchListener(this@ResizeDialog)
        }

        /**
         * Returns an animator only when the shown state actually changes, so callers such as
         * onDestroy can adjust it; a repeated call returns null and does nothing.
         */
        fun setMoveButtonVisibility(visible: Boolean): ViewPropertyAnimator? {
            return if (moveShown != visible) {
                moveShown = visible

                val interpolator: TimeInterpolator =
                    if (visible) {
                        AnimationHelper.instance.standardInterpolator
                    } else {
                        AnimationHelper.instance.linearOutSlowInInterpolator
                    }

                val scale = if (visible) 1f else 0f
                moveButton
                    .animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setStartDelay(0)
                    .setDuration(200)
                    .setInterpolator(interpolator)
            } else {
                null
            }
        }

        /**
         * By default undo is shown whenever the handle sits away from its minimum position; hiding
         * also removes the touch target at once and spins the button back by -360 degrees.
         */
        fun setUndoButtonVisibility(visible: Boolean = position != getMinPosition()): ViewPropertyAnimator? {
            return if (undoShown != visible) {
                undoShown = visible

                val interpolator: TimeInterpolator =
                    if (visible) {
                        AnimationHelper.instance.standardInterpolator
                    } else {
                        AnimationHelper.instance.linearOutSlowInInterpolator
                    }

                undoTouchTarget.visibility = if (visible) View.VISIBLE else View.GONE
                val scale = if (visible) 1f else 0f
                undoButton
                    .animate()
                    .scaleX(scale)
                    .scaleY(scale)
                    .setStartDelay(0)
                    .setDuration(200)
                    .setInterpolator(interpolator)
                    .rotation(if (visible) 0f else -360f)
            } else {
                null
            }
        }

        fun cancelThumbAnimation() {
            thumbAnimator.cancel()
        }

        /**
         * The line collapses, undo hides in 100ms and move hides 140ms later for 100ms; the view
         * removal after 250ms comes after these end at about 240ms.
         */
        open fun onDestroy() {
            lineView
                .animate()
                .scaleX(0f)
                .setDuration(200)
                .setInterpolator(AnimationHelper.instance.linearOutSlowInInterpolator)

            val undoAnimator: ViewPropertyAnimator? = setUndoButtonVisibility(false)
            undoAnimator?.duration = 100

            val moveAnimator: ViewPropertyAnimator? = setMoveButtonVisibility(false)
            moveAnimator?.let {
                val interpolator = AnimationHelper.instance.linearOutSlowInInterpolator
                it
                    .setDuration(100)
                    .setStartDelay(140)
                    .setInterpolator(interpolator)
            }

            Handler().postDelayed({
                try {
                    // A failure while removing the view is only logged, so destroying the dialog
                    // never throws from this callback.
                    activity.rootView.removeView(dialogLayout)
                } catch (e: Exception) {
                    ErrorReporter.logExceptionDetails(e)
                }
            }, 250L)
        }

        /**
         * Undo sends the handle back to its minimum through applyPosition, so subclass side
         * effects such as saving padding or resizing the widget also run.
         */
        override fun onClick(v: View) {
            val thumbCenterY = (handleView.y + handleView.height / 2f).toInt()

            if (thumbCenterY != getMinPosition()) {
                applyPosition(getMinPosition())
            }
        }

        /**
         * On the first layout the handle starts at getMaxPosition(), which for both subclasses is
         * the value the dialog opened with.
         */
        override fun onGlobalLayout() {
            position = getMaxPosition()
            handleView.y = position - handleView.height / 2f
            // The pivot sits two thirds across the line, so the line grows from there when its
            // scaleX animates to 1.
            lineView.pivotX = lineView.x + lineView.width * 2f / 3

            lineView
                .animate()
                .scaleX(1f)
                .setDuration(400)
                .setInterpolator(AnimationHelper.instance.standardInterpolator)

            setMoveButtonVisibility(true)
            setUndoButtonVisibility()?.setStartDelay(100)
        }

        /**
         * Clamps the position, refreshes undo, and animates only when the clamped centre differs
         * from the view's current centre or a fling velocity is given; it returns the clamped
         * value.
         */
        open fun applyPosition(position: Int, velocity: Float = 0f): Int {
            this.position = clampPosition(position)

            setUndoButtonVisibility()
            if (this.position != (handleView.y + handleView.height / 2f).toInt() || velocity != 0f) {
                animateThumbToPos(this.position, velocity)
            }

            return this.position
        }

        fun animateThumbToPos(position: Int, velocity: Float = 0f) {
            thumbAnimator.apply {
                setSpring(if (velocity == 0f) expandSpring else collapseSpring)
                setVelocity(velocity)
                // The target is the view's top, e.g. position 400 with a 168px handle gives 316.
                setTarget(position - handleView.height / 2f)
            }
        }
    }

    /**
     * Moves the favorites' top padding: the minimum is the computed default padding and the start
     * is the custom padding in effect when the dialog opened.
     */
    inner class PaddingResizeHandle : ResizeHandle {
        private val minOffset: Int
        private val maxOffset: Int

        constructor() : super(dialogLayout.findViewById(R.id.resize_handle_padding)) {
            minOffset = screenLayout.computeFavoritesTopPadding()
            maxOffset = screenLayout.customTopPadding
        }

        override fun getMinPosition() = minOffset

        override fun getMaxPosition() = maxOffset

        override fun clampPosition(position: Int): Int {
            val topPadding = screenLayout.clampCustomTopPadding(0)
            val clampedPadding = screenLayout.clampCustomTopPadding(position)
            // The upper bound leaves room below for the widget's offset, e.g. maxTop 1816 minus an
            // offset of 600 gives 1216, but it never drops below the smallest allowed padding.
            val maxPadding = max(maxTop - (widgetHandle?.getCurrentOffset() ?: 0), screenLayout.clampCustomTopPadding(0))

            return MathUtils.clamp(clampedPadding, topPadding, maxPadding)
        }

        override fun onDestroy() {
            super.onDestroy()
            // Status bar and saved percentage are updated only if the padding ended somewhere
            // other than where it started.
            if (maxOffset != getPosition()) {
                homeActivity.layoutReady.toolbar.updateStatusBar()
                screenLayout.saveFavoritesTopPaddingPercentage()
            }
        }

        override fun applyPosition(position: Int, velocity: Float): Int {
            val clampedPosition = super.applyPosition(position, velocity)

            // The widget handle follows first, then the custom padding is written at once so the
            // home screen reflects the drag live.
            widgetHandle?.adjustOffset(clampedPosition)
            screenLayout.customTopPadding = clampedPosition

            when (homeActivity.layoutReady.getScreenType()) {
                ScreenType.HOME ->
                    homeActivity.layoutReady.toolbar.updateStatusBar()

                ScreenType.HOME_EDIT -> {
                    (homeActivity.layoutReady.getCurrentSection() as EditHomeScreen).updateClipBounds()
                }

                else -> {}
            }

            return clampedPosition
        }
    }

    /**
     * Resizes the widget: its position is the padding handle's centre plus currentOffset, where
     * the offset is the widget height plus baseOffset.
     */
    inner class WidgetResizeHandle : ResizeHandle {
        private val widget: WidgetCell
        private val baseOffset: Int
        private val extraSpace: Int
        private val initialOffset: Int
        private val limitOffset: Int

        private val springAnimator: SpringForce

        private var currentOffset = 0

        fun getCurrentOffset(): Int {
            return currentOffset
        }

        constructor(widget: WidgetCell) : super(dialogLayout.findViewById(R.id.resize_handle_widget)) {
            this.widget = widget
            baseOffset = screenLayout.getWidgetPaddingTotal()
            extraSpace = screenLayout.clampWidgetHeight(widget.providerMinHeight)
            initialOffset = widget.heightPx
            currentOffset = widget.heightPx + baseOffset

            springAnimator = SpringForce(0f).apply {
                // Damping ratio 1 with stiffness 1800, stiffer than the other springs, so the
                // thumb tracks the padding handle closely during a drag.
                setDampingRatio(0.5f / 0.5f)
                setStiffness(1800f)
            }

            // The limit is the padding handle's starting position plus the starting offset, i.e.
            // the widget handle's position when the dialog opened.
            limitOffset = paddingHandle.getMaxPosition() + currentOffset
        }

        fun animateThumb() {
            thumbAnimator.setSpring(springAnimator)
        }

        override fun getMaxPosition() = limitOffset

        /**
         * The minimum moves with the padding handle: its position plus baseOffset plus the clamped
         * provider minimum height.
         */
        override fun getMinPosition() = paddingHandle.getPosition() + baseOffset + extraSpace

        override fun onDestroy() {
            super.onDestroy()

            val currentSize = widget.heightPx
            // The size is updated on the IO dispatcher only when the widget's height differs from
            // the height it had when the dialog opened.
            if (initialOffset != currentSize) {
                homeActivity.launch {
                    withContext(Dispatchers.IO) {
                        widget.updateWidgetSize()
                    }
                }
            }
        }

        fun moveThumb(position: Float) {
            thumbAnimator.apply {
                setTarget(position + currentOffset - handleView.height / 2f)
            }
        }

        /**
         * Keeps the widget handle at a fixed distance below the padding, e.g. padding 300 with
         * offset 600 puts it at 900, animating only if it is not already there.
         */
        fun adjustOffset(paddingTop: Int) {
            setPosition(currentOffset + paddingTop)
            if (getPosition() != (handleView.y + handleView.height / 2f).toInt()) {
                animateThumbToPos(paddingTop + currentOffset)
            }
        }

        override fun applyPosition(position: Int, velocity: Float): Int {
            val clampedPosition = super.applyPosition(position, velocity)
            // The offset is measured from the padding view's actual centre, not its stored
            // position, e.g. clamped 1000 with centre 300 gives 700; with baseOffset 40 the widget
            // height becomes 660.
            currentOffset = clampedPosition - (paddingHandle.handleView.y + paddingHandle.handleView.height / 2f).toInt()

            val newHeight = currentOffset - baseOffset
            widget.setDefaultSize(newHeight)

            homeActivity.layoutReady.toolbar.updateClipBounds()

            return clampedPosition
        }

        override fun clampPosition(position: Int): Int {
            val paddingCenter = paddingHandle.handleView.y + paddingHandle.handleView.height / 2f
            // The position is converted to a widget height, clamped by the widget itself and
            // converted back, then kept between 0 and maxTop.
            val targetHeight = widget.clampHeight((position - paddingCenter).toInt() - baseOffset)
            val targetPosition = (paddingCenter + targetHeight + baseOffset).toInt()

            return MathUtils.clamp(targetPosition, 0, maxTop)
        }
    }
}

/** The widget the home screen shows in the row, if any. */
private val AppListFeed.itemInfo: ItemInfo2? get() = currentItem
