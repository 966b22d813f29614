/*
 * Shows the screen for an unlocked pro purchase, with a card that slides out from a cover, the
 * date of the earliest active purchase, and a subscription settings button. onResume starts the
 * background animator, loads the date once and sets the card's camera distance. startAnimation
 * runs springs in a fixed order: it lifts the cover, places the card over it, slides the card to
 * its layout position, kicks it with a bounce, then fades the texts in. destroyAndWaitForAnimation
 * runs the slide and the lift back in reverse. onEnter and onExit start and stop the animator and
 * the bounce.
 */
package dralalio.launcher.purchase.ui

import android.view.View
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.FavoritesLayoutMetrics
import dralalio.launcher.util.awaitSpringAnimationEnd
import dralalio.launcher.util.awaitSpringAnimationStop
import dralalio.launcher.util.getDensity
import dralalio.launcher.util.reportError
import dralalio.launcher.util.setInsetsListener
import dralalio.launcher.util.withSpring
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.PurchaseModel
import unnamed.PurchaseRepository
import unnamed.getPurchases
import unnamed.isActive
import unnamed.purchaseTime
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation

class ProUnlockedBackground(
    activity: PurchaseProActivity,
    private val presenter: PurchaseRepository,
    private val purchaseManager: PurchaseModel
) : PurchaseScreen(activity, R.layout.activity_purchase_pro_unlocked), FavoritesLayoutMetrics.OnLayoutChangedListener {
    private val cardView: View = contentView.findViewById<View>(R.id.card_view)!!
    private val cardCover: View = contentView.findViewById<View>(R.id.card_cover)!!
    private val purchaseDateText: TextView = contentView.findViewById<TextView>(R.id.purchase_date_text)!!
    private val manageSubButton: TextView = contentView.findViewById<TextView>(R.id.manage_sub_button)!!
    private val titleTextView: TextView = contentView.findViewById<TextView>(R.id.title_text_view)!!

    /**
     * Started in onResume and onEnter, and stopped in onExit.
     */
    private var backgroundAnimator: BackgroundAnimator = BackgroundAnimator(activity, cardView, contentView)
    private val cardElevationAnimation: SpringAnimation =
        SpringAnimation(cardCover, AnimationHelper.elevationProperty).apply {
            withSpring(10f, 0.75f)
        }
    /**
     * Drives the card's translationY: startAnimation springs it to 0 from the cover offset, and
     * destroyAndWaitForAnimation springs it back to that offset.
     */
    private val coverFadeAnimation: SpringAnimation = SpringAnimation(cardView, DynamicAnimation.TRANSLATION_Y, 0f).apply {
        withSpring(50f, 0.85f)
    }
    /**
     * Also springs the card's translationY toward 0; raiseCard gives it a start velocity so the
     * card moves off its rest position and settles back.
     */
    private val shadowAnimation: SpringAnimation = SpringAnimation(cardView, DynamicAnimation.TRANSLATION_Y, 0f).apply {
        withSpring(2f, 0f)
    }
    /**
     * Pairs raiseCard with lowerCard, so a repeated enter doesn't restart the spring and an exit
     * cancels only a started one.
     */
    private var animationRunning = false
    /**
     * Set only once the date is shown, so a failed query or having no active purchase leads to
     * another try on the next resume.
     */
    private var purchaseDateLoaded = false

    init {
        cardCover.elevation = 0f
        // The bottom padding follows the system window inset so the button clears the bottom
        // system bar; the other paddings are kept.
        manageSubButton.setInsetsListener { view, insets, _ ->
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.systemWindowInsetBottom)
        }

        // The click handler that opens subscription settings is only set when the state has a
        // subscription.
        if (purchaseManager.state.hasSubscription()) {
            manageSubButton.visibility = View.VISIBLE
            manageSubButton.setOnClickListener {
                purchaseManager.openSubscriptionSettings(activity)
            }
        }
    }

    private fun loadPurchaseDate() {
        if (purchaseDateLoaded) return

        activity.launch {
            // The query runs on the IO dispatcher; any exception is reported and becomes null, and
            // a null ends the coroutine with the text and flag unchanged.
            val purchaseDate = withContext(Dispatchers.IO) {
                try {
                    // Earliest purchase time among the active purchases
                    presenter.getPurchases().filter { it.isActive() }
                        .minByOrNull { it.purchaseTime() }
                        ?.purchaseTime()
                }
                catch (e: Exception) {
                    reportError(e)
                    null
                }
            } ?: return@launch

            // Formatted with the default date style of the default locale.
            purchaseDateText.text = activity.getString(
                R.string.purchase_pro_date,
                SimpleDateFormat.getDateInstance()
                    .format(purchaseDate)
            )
            purchaseDateLoaded = true
        }
    }

    private fun raiseCard() {
        if (animationRunning) return
        animationRunning = true
        // Scaled by density, so density 2 gives 40 px per second.
        shadowAnimation.setStartVelocity(20f * activity.getDensity())
        shadowAnimation.animateToFinalPosition(0f)
    }

    private fun lowerCard() {
        if (!animationRunning) return
        animationRunning = false
        shadowAnimation.cancel()
    }

    override suspend fun startAnimation() {
        cardElevationAnimation.animateToFinalPosition(activity.resources.getDimension(R.dimen.elevation_pro_background))
        cardElevationAnimation.awaitSpringAnimationEnd()
        // Moves the card onto the cover: cover y 100 and card y 400 give -300, which the next
        // spring brings back to 0.
        cardView.translationY = cardCover.y - cardView.y
        val elevation = cardView.elevation
        // Giving the cover and texts the card's elevation as translationZ keeps them from being
        // drawn under the card.
        cardCover.translationZ = elevation
        titleTextView.translationZ = elevation
        purchaseDateText.translationZ = elevation
        manageSubButton.translationZ = elevation
        cardView.visibility = View.VISIBLE

        coverFadeAnimation.animateToFinalPosition(0f)
        coverFadeAnimation.awaitSpringAnimationEnd()

        raiseCard()

        // Not awaited; the 1200 ms delay only staggers the title fade after the date fade starts.
        val textSlideAnimation = SpringAnimation(
            purchaseDateText,
            DynamicAnimation.ALPHA
        )
            .apply { withSpring(10f) }
        textSlideAnimation.animateToFinalPosition(1f)
        delay(1200)

        val secondAnimation = SpringAnimation(
            titleTextView,
            DynamicAnimation.ALPHA
        )
            .apply { withSpring(10f) }
        secondAnimation.animateToFinalPosition(1f)
        secondAnimation.awaitSpringAnimationEnd()
    }

    override fun onExit() {
        super.onExit()
        backgroundAnimator.stop()
        lowerCard()
    }

    override suspend fun onResume() {
        backgroundAnimator.start()
        loadPurchaseDate()

        // Scales with the card width: a width of 500 px gives 8 * 500 = 4000.
        cardView.cameraDistance = 8f * cardView.width
        super.onResume()
    }

    override suspend fun destroyAndWaitForAnimation() {
        // The card slides back to the cover before it is hidden, and the cover is lowered only
        // after that.
        coverFadeAnimation.animateToFinalPosition(cardCover.y - cardView.y)
        awaitSpringAnimationStop(coverFadeAnimation)
        cardView.visibility = View.GONE

        cardElevationAnimation.animateToFinalPosition(0f)
        awaitSpringAnimationStop(cardElevationAnimation)
        super.destroyAndWaitForAnimation()
    }

    override fun onEnter() {
        super.onEnter()
        backgroundAnimator.start()
        raiseCard()
    }

    override fun onLayoutChanged(metrics: FavoritesLayoutMetrics) {
        TODO("not implemented")
    }

    companion object
}
