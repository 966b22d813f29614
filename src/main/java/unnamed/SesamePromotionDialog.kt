/*
 * A bottom sheet that either offers to switch on the Sesame integration or, when that flag is off,
 * sends the user to the pro purchase screen. The init block sets button labels, click handlers,
 * title and linked content while the sheet is still invisible. onGlobalLayout reads the activity
 * root height and springs the sheet up from below, then springs the primary button's elevation.
 * onDestroy springs the sheet back down and waits for it to settle before running the base
 * teardown, all inside the dialog's coroutine scope.
 */
package unnamed

import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.UrlLauncher
import dralalio.launcher.util.awaitSpringAnimationEnd
import dralalio.launcher.util.awaitSpringSettled
import dralalio.launcher.util.setInsetsListener
import dralalio.launcher.util.withSpring
import kotlinx.coroutines.launch

class SesamePromotionDialog(
        appComponent: AppComponent,
        activity: HomeActivity,
        sesameAction: SesameAction
) : BaseDialog<SesameAction>(appComponent, activity, sesameAction, R.layout.sheet_sesame_promotion) {

    private val titleTextView: TextView = rootView.findViewById(R.id.title_text_view)
    private val contentTextView: TextView = rootView.findViewById(R.id.content_text_view)
    private val primaryButton: TextView = rootView.findViewById(R.id.button_primary)
    private val secondaryButton: TextView = rootView.findViewById(R.id.button_secondary)

    /**
     * One spring drives both the slide-in and the slide-out, so animateOut simply retargets it to
     * the bottom edge.
     */
    private val springAnimation = SpringAnimation(rootView, DynamicAnimation.TRANSLATION_Y)
    /**
     * Stays 0 until onGlobalLayout runs; with a 2000px parent and a 600px sheet, the slide-in
     * target is 1400.
     */
    private var parentHeight = 0f

    /**
     * Read once at construction, so the label, click handlers, title and content always take the
     * same branch.
     */
    private val sesameIntegrationEnabled = appComponent.core.sesame.enabled

    init {
        springAnimation.withSpring(stiffness = 150f)

        primaryButton.text = if (sesameIntegrationEnabled) {
            activity.getString(R.string.sesame_integration_enable)
        } else {
            activity.getString(R.string.sub_button)
        }
        primaryButton.setOnClickListener {
            if (sesameIntegrationEnabled) {
                // Turn on the feature
                appComponent.preferences.edit().putBoolean("dralalio.launcher.key.HOME_SEARCH", true).apply()
                appComponent.sesame.setEnabled(true, null)

                dismiss()
            } else {
                // Launch the purchase flow
                PurchaseProActivity.launch(appComponent, activity)
                dismiss()
            }
        }

        secondaryButton.text = activity.getString(R.string.button_dismiss)
        secondaryButton.setOnClickListener {
            // Dismissing records a skip when the integration is on and a decline otherwise.
            if (sesameIntegrationEnabled) {
                appComponent.sesame.skip()
            } else {
                appComponent.sesame.decline()
            }
            dismiss()
        }

        // Kept hidden until animateIn has placed it below the parent, so it never shows at its
        // laid-out position first.
        rootView.visibility = View.INVISIBLE

        // Listen for inset changes
        rootView.setInsetsListener { view, insets, _ ->
            view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets.systemWindowInsetBottom)
        }

        bindTitle()
        bindContent()
    }

    private fun animateIn() {
        scope.launch {
            // Starts exactly at the parent's bottom edge, fully off screen.
            rootView.y = parentHeight
            rootView.visibility = View.VISIBLE
            springAnimation.animateToFinalPosition(parentHeight - rootView.height)

            // Suspends until the slide ends, so the elevation bounce starts only after the sheet
            // has arrived.
            springAnimation.awaitSpringAnimationEnd()

            // Reset to flat so the elevation visibly springs up from zero.
            primaryButton.elevation = 0f
            animateElevation(primaryButton)
        }
    }

    private fun bindTitle() {
        val sesameTitle = if (sesameIntegrationEnabled) {
            activity.getString(R.string.pref_sesame_integration)
        } else {
            // The pro title is passed as the format argument of the pro-required string.
            activity.getString(R.string.purchase_pro_required, activity.getString(R.string.purchase_pro_title))
        }

        titleTextView.text = sesameTitle
    }

    /**
     * Bind the content: the explanation with a "learn more" link and,
     * when the Sesame integration is available, the permission hints.
     */
    private fun bindContent() {
        val sesameExplain: CharSequence = activity.getText(R.string.sesame_integration_explanation)

        // Opens the help article in a custom tab; updateDrawState colours and underlines the link
        // text.
        val learnMoreClickSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                UrlLauncher.instance.openInCustomTab(activity, "https://launcher-help.example/article/20-sesame-integration")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(activity, R.color.niagara_light_blue)
                ds.isUnderlineText = true
            }
        }

        val explainBuilder = SpannableStringBuilder()
        explainBuilder.append(sesameExplain)
        explainBuilder.append(' ')
        // The span covers only the appended learn-more text, not the explanation before it.
        explainBuilder.append(activity.getText(R.string.button_learn_more), learnMoreClickSpan, 0)

        // Permission and home-press hints go on their own lines, and only when the integration is
        // on.
        if (sesameIntegrationEnabled) {
            explainBuilder.append('\n')
            explainBuilder.append(activity.getText(R.string.sesame_integration_permission))

            explainBuilder.append('\n')
            explainBuilder.append(activity.getText(R.string.sesame_integration_press_home_enabled))
        }

        // Without LinkMovementMethod, taps would never reach the ClickableSpan.
        contentTextView.movementMethod = LinkMovementMethod.getInstance()
        contentTextView.setText(explainBuilder, TextView.BufferType.SPANNABLE)
    }

    private fun animateOut() {
        springAnimation.animateToFinalPosition(parentHeight)
    }

    override fun onGlobalLayout() {
        super.onGlobalLayout()
        // Each call re-reads the root height and restarts animateIn from the bottom edge.
        parentHeight = this.activity.rootView.height.toFloat()
        animateIn()
    }

    override fun onDestroy() {
        scope.launch {
            animateOut()
            releaseViews()

            // Waiting here keeps the base teardown from running while the exit slide is still
            // moving.
            this@SesamePromotionDialog.springAnimation.awaitSpringSettled()

            super.onDestroy()
        }
    }

    /**
     * Animate the elevation of [view] to the value specified by [R.dimen.elevation_purchase_button].
     */
    private fun animateElevation(view: View) {
        // The start value of 0 is overridden by the animateToFinalPosition call below.
        val animation = SpringAnimation(view, AnimationHelper.elevationProperty, 0f)

        val spring = SpringForce(0f)
        // Very low stiffness with low-bouncy damping gives a slow rise that overshoots the target
        // elevation a little.
        spring.stiffness = SpringForce.STIFFNESS_VERY_LOW
        spring.dampingRatio = SpringForce.DAMPING_RATIO_LOW_BOUNCY

        animation.spring = spring

        animation.animateToFinalPosition(scope.context.resources.getDimension(R.dimen.elevation_purchase_button))
    }

    companion object
}
