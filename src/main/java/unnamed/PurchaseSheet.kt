/*
 * Base class for a bottom sheet: it inflates a layout into the activity's sheet container and
 * keeps it invisible until the first layout pass. It then springs the sheet up from below the
 * container and raises the two buttons' elevation one after the other. Exit drives the same Y
 * spring back below the container and removes the view once that spring finishes. Entry and exit
 * share one sheetAnimator, so an exit started during entry retargets the running spring.
 * Subclasses supply onSheetDismissed, which onEnter calls.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.FavoritesLayoutMetrics
import dralalio.launcher.util.LazyUtil
import dralalio.launcher.util.awaitSpringAnimationEnd
import dralalio.launcher.util.awaitSpringAnimationFinished
import dralalio.launcher.util.setInsetsListener
import dralalio.launcher.util.withSpring
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class PurchaseSheet(
    val activity: PurchaseProActivity,
    layoutRes: Int = R.layout.purchase_sheet_default
) : ViewTreeObserver.OnGlobalLayoutListener, FavoritesLayoutMetrics.OnLayoutChangedListener {

    private val container: ViewGroup = activity.sheetContainer()
    /**
     * Inflated without attaching, so init has to add it to the container itself.
     */
    protected val sheetView = activity.layoutInflater.inflate(layoutRes, container, false)!! as ViewGroup
    protected val titleTextView: TextView = sheetView.findViewById<TextView>(R.id.title_text_view)!!
    protected val primaryButton: TextView = sheetView.findViewById<TextView>(R.id.button_primary)!!
    protected val secondaryButton: TextView = sheetView.findViewById<TextView>(R.id.button_secondary)!!
    /**
     * Looked up only on first access, so a layout without this id fails only if the view is
     * actually used.
     */
    protected val progressText: TextView by LazyUtil.fastLazy { sheetView.findViewById<TextView>(R.id.progress_text)!! }
    protected val progressCircle: View by LazyUtil.fastLazy { sheetView.findViewById<View>(R.id.progress_circle)!! }

    private val sheetAnimator = SpringAnimation(sheetView, DynamicAnimation.Y)
        .apply { withSpring(150f) }

    init {
        container.addView(sheetView)
        // Kept hidden so it is not seen at its laid-out position before animateIn moves it below
        // the container.
        sheetView.visibility = View.INVISIBLE
        sheetView.viewTreeObserver.addOnGlobalLayoutListener(this)
        // keep the sheet content above the system navigation bar
        sheetView.setInsetsListener { v, windowInsets, initial ->
            v.setPadding(
                v.paddingLeft, v.paddingTop, v.paddingRight,
                initial.bottom + windowInsets.systemWindowInsetBottom
            )
        }
    }

    override fun onGlobalLayout() {
        // Removed on the first callback so the entry animation runs once; the heights it needs are
        // only known after layout.
        sheetView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        animateIn()
    }

    private fun animateIn() {
        activity.launch {
            // start below the container and spring up to the bottom edge
            sheetView.y = container.height.toFloat()
            sheetView.visibility = View.VISIBLE
            // Bottom-aligns the sheet: a container 2000 px tall and a sheet 600 px tall give a
            // target Y of 1400.
            sheetAnimator.animateToFinalPosition((container.height - sheetView.height).toFloat())
            sheetAnimator.awaitSpringAnimationEnd()
            applyElevation(primaryButton)
            // Staggers the second button's lift by 400 ms.
            delay(400)
            applyElevation(secondaryButton)
        }
    }

    private fun applyElevation(view: View) {
        // The start value of 0 is replaced at once by the dimension target; low stiffness and
        // low-bouncy damping make the lift slow with a small overshoot.
        SpringAnimation(view, AnimationHelper.elevationProperty, 0f).apply {
            spring = SpringForce(0f).apply {
                stiffness = SpringForce.STIFFNESS_VERY_LOW
                dampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY
            }
            animateToFinalPosition(activity.resources.getDimension(R.dimen.elevation_purchase_button))
        }
    }

    private fun hideSheetOffset() {
        sheetAnimator.animateToFinalPosition(container.height.toFloat())
    }

    abstract fun onSheetDismissed()

    /** Shows the sheet's content ([onSheetDismissed]). */
    fun onEnter() = onSheetDismissed()

    /** Slides the sheet out and removes it. */
    suspend fun onExit() = destroyAndWaitForAnimation()

    override fun onLayoutChanged(metrics: FavoritesLayoutMetrics) {
        TODO("not implemented")
    }

    suspend fun destroyAndWaitForAnimation() {
        // The view is removed only after the spring finishes, so the slide-out is not cut off.
        hideSheetOffset()
        sheetAnimator.awaitSpringAnimationFinished()
        container.removeView(sheetView)
    }

    companion object
}
