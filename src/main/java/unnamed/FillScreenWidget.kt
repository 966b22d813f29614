/*
 * Shows an overlay dialog inside the activity's root view where the user switches a widget's
 * fill-screen setting on or off while a looping tutorial animation plays. The constructor adds the
 * view and wires its listeners. The first global layout places the dialog vertically from
 * key.point.y and plays the entrance animations. Dragging it away or clicking the dismiss view
 * calls dismissDialog. onDismiss animates the views out and detaches the view before handing off
 * to the base class.
 */
package unnamed

import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.imported.ElasticDragDismissFrameLayout
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.MaxLayout
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.DismissView
import dralalio.launcher.util.FavoritesLayoutMetrics

class FillScreenWidget(appComponent: AppComponent, activity: HomeActivity, key: FillScreenKey) :
    BaseDialog<FillScreenKey>(appComponent, activity, key),
    ViewTreeObserver.OnGlobalLayoutListener,
    ElasticDragDismissFrameLayout.DragDismissCallback {

    /**
     * Inflated with attachToRoot false so it takes layout params from rootView, and it is added
     * explicitly in init.
     */
    private val fillScreenView: ViewGroup = activity.layoutInflater.inflate(
        R.layout.dialog_widget_fill_screen,
        activity.rootView,
        false
    ) as ViewGroup
    private val dismissView: DismissView = fillScreenView.findViewById(R.id.dismiss_view)
    private val dialogLayout: MaxLayout = fillScreenView.findViewById(R.id.dialog)
    private val elasticLayout: ElasticDragDismissFrameLayout =
        fillScreenView.findViewById(R.id.elastic_drag_layout)
    private val tutorialImage: ImageView = fillScreenView.findViewById(R.id.tutorial_image_view)
    private val fillScreenContainer: View = fillScreenView.findViewById(R.id.fill_screen_container)
    private val fillScreenSwitch: CompoundButton = fillScreenView.findViewById(R.id.fill_screen_switch)

    init {
        activity.rootView.addView(fillScreenView)
        fillScreenView.visibility = View.VISIBLE
        dialogLayout.visibility = View.VISIBLE
        dialogLayout.maxHeight = appComponent.layoutMetrics.getCellMaxWidth()

        dismissView.clickWithoutMovementListener = this::dismissDialog
        // Runs after every layout pass, so when the content changes height the dialog is re-placed
        // using its new height.
        dialogLayout.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            view.y = appComponent.layoutMetrics.computeHorizontalOffset(key.point.y, view.height).toFloat()
        }
        // Registered once here and removed on its first call in onGlobalLayout, so the entrance
        // animation plays only once.
        dialogLayout.viewTreeObserver.addOnGlobalLayoutListener(this)
        elasticLayout.setDragDismissCallback(this)

        val tutorialDrawable = AnimatedVectorDrawableCompat.create(
            activity,
            R.drawable.widget_fill_screen_tutorial
        )
        // create can return null; the safe calls below then skip the looping and the start.
        tutorialImage.setImageDrawable(tutorialDrawable)
        // Restart the tutorial animation each time it ends so it loops
        tutorialDrawable?.registerAnimationCallback(object : Animatable2Compat.AnimationCallback() {
            override fun onAnimationEnd(drawable: Drawable?) {
                // Posting defers the restart until after this end callback has returned.
                tutorialImage.post(tutorialDrawable::start)
            }
        })
        tutorialDrawable?.let {
            tutorialImage.post(it::start)
        }

        // Only marginMode 1 shows as checked; any other value shows as unchecked.
        fillScreenSwitch.isChecked = key.widgetInfo.marginMode == 1

        fillScreenContainer.setOnClickListener {
            fillScreenSwitch.toggle()
            // Reads the state after toggling, e.g. unchecked before the click becomes checked and
            // sends 1.
            val state = if (fillScreenSwitch.isChecked) 1 else 0
            appComponent.widgetHost.setFillScreen(state)
        }
    }

    override fun onGlobalLayout() {
        dialogLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        dialogLayout.y = appComponent.layoutMetrics.computeHorizontalOffset(key.point.y, dialogLayout.height).toFloat()
        // The dialog starts at 80% size and fully transparent. Its pivot is centred horizontally
        // and set at key.point.y, so scaleIn grows it from that row.
        elasticLayout.scaleX = 0.8f
        elasticLayout.scaleY = 0.8f
        elasticLayout.alpha = 0f
        elasticLayout.pivotX = elasticLayout.width / 2f
        elasticLayout.pivotY = key.point.y.toFloat()
        AnimationHelper.scaleIn(elasticLayout)

        dismissView.alpha = 0f
        AnimationHelper.fadeIn(dismissView)
    }

    override fun onMetricsChanged(newMetrics: FavoritesLayoutMetrics) {
        super.onMetricsChanged(newMetrics)
        // requestLayout lets a new maxHeight take effect, and the layout change listener then
        // corrects y for the resulting height.
        dialogLayout.maxHeight = appComponent.layoutMetrics.getCellMaxWidth()
        dialogLayout.y = appComponent.layoutMetrics.computeHorizontalOffset(key.point.y, dialogLayout.height)
            .toFloat()
        dialogLayout.requestLayout()
    }

    override fun onDismiss() {
        // Removed first so a drag cannot trigger a second dismissal during the exit animation.
        elasticLayout.removeDragDismissCallback(this)
        AnimationHelper.fadeOutAndShrink(elasticLayout)
        // The view is removed, and super.onDismiss runs, only after the dismiss view's fade-out
        // ends.
        AnimationHelper.fadeOut(dismissView).withEndAction {
            activity.rootView.removeView(fillScreenView)
            super.onDismiss()
        }
    }

    override fun onDrag(elasticOffset: Float, elasticOffsetPixels: Float, rawOffset: Float, rawOffsetPixels: Float) {
        // no op
    }

    override fun onResetDrag() {
        // no op
    }

    /**
     * A completed drag-dismiss takes the same path as clicking the dismiss view.
     */
    override fun onDragDismissed() {
        dismissDialog()
    }

    /**
     * Carries the anchor point and the widget being edited. create builds the dialog for a given
     * activity.
     */
    class FillScreenKey(appComponent: AppComponent, val point: Point, val widgetInfo: WidgetCell) :
        BaseKey(appComponent) {
        override fun create(activity: HomeActivity): FillScreenWidget {
            return FillScreenWidget(appComponent, activity, this)
        }

        init {
            // Runs whenever a key is constructed, before any dialog exists.
            appComponent.scrollbar.attach()
        }
    }

}

/** The key that opens a [FillScreenWidget] for one widget. */
typealias FillScreenKey = FillScreenWidget.FillScreenKey
