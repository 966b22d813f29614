/*
 * Runs the launcher's first-start flow inside the host activity's root view: a splash of logo and
 * wordmark, then a terms panel with accept and decline buttons that slides up from below.
 * Accepting sets busy and either finishes at once or shows a progress bar fed by the presenter's
 * progress until its ready value turns true. Finishing queues an action that adds favourites, then
 * on a later pass of the main loop calls show and dismiss. show passes through only once busy is
 * set, and onShow slides the splash and three tinted backdrop layers down in staggered steps,
 * removing each view when its slide ends. The views are added in the constructor, and the splash
 * animations start on the first global layout.
 */
package dralalio.launcher.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat

import androidx.lifecycle.Observer

import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.imported.ViewAnimator
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.AnimationListenerAdapter
import dralalio.launcher.util.FavoritesLayoutMetrics
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.VersionChecks
import dralalio.launcher.util.ViewHelper

import unnamed.AddToFavoritesAction
import unnamed.BaseDialog
import unnamed.OnboardingPresenter
import unnamed.execute
import unnamed.firstRun
import unnamed.progress
import unnamed.ready

import kotlin.math.roundToInt

//
// Shown on first launch. Animates the splash, shows the terms and waits for
// [OnboardingPresenter] to be ready before finishing the first start.
//

class FirstStartScreen(
    appComponent: AppComponent,
    activity: HomeActivity,
    private val model: OnboardingPresenter
) : BaseDialog<OnboardingPresenter>(appComponent, activity, model),
    ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * The non-null assertion makes construction throw if the activity has no root view yet. Every
     * overlay in this screen is added to and removed from this container.
     */
    private val container: ViewGroup = activity.rootView!!
    private val inflater: LayoutInflater = activity.layoutInflater
    private val firstStartView: View =
        inflater.inflate(R.layout.activity_first_start, container, false)
    private val logo: ImageView = firstStartView.findViewById(R.id.logo)
    private val progressBar: ProgressBar = firstStartView.findViewById(R.id.progress_bar)
    private val termsContainer: View = firstStartView.findViewById(R.id.terms_container)
    /**
     * This dark-blue backdrop is inserted at index 0, so it sits behind the splash and every other
     * child of the container. onShow slides it away together with the splash.
     */
    private var backgroundView: View =
        inflater.inflate(R.layout.first_start_background, container, false)
    private var positiveButton: TextView = firstStartView.findViewById(R.id.button_positive)

    /**
     * Set once by the accept button and never cleared. It gates show, the ready observer and
     * completeFirstStart, and turns repeated taps into no-ops.
     */
    private var busy: Boolean = false
    /**
     * initialProgress and progressScale map presenter progress onto the bar's 0 to 100 range. They
     * keep 0 and 1 unless startProgress finds a progress value.
     */
    private var progressScale: Float = 1f
    private var initialProgress: Float = 0f

    init {
        ViewHelper.setBackgroundTint(
            ContextCompat.getColor(activity, R.color.niagara_dark_blue),
            backgroundView
        )
        container.addView(firstStartView)
        // The splash animations need laid-out views, so they start from onGlobalLayout rather than
        // here.
        firstStartView.viewTreeObserver.addOnGlobalLayoutListener(this)
        container.addView(backgroundView, 0)

        // Progress updates are ignored until startProgress makes the bar visible, so the bar stays
        // untouched while the terms are showing.
        model.progress.observe(activity, object : Observer<Float?> {
            override fun onChanged(value: Float?) {
                if (progressBar.visibility == View.VISIBLE) {
                    applyProgress(value)
                }
            }
        })

        // Covers an accept tap that came before the presenter was ready: the first true value
        // after busy is set finishes the first start.
        model.ready.observe(activity, object : Observer<Boolean> {
            override fun onChanged(ready: Boolean) {
                if (ready && busy) {
                    completeFirstStart()
                }
            }
        })
    }


    override fun onShow() {
        super.onShow()

        // check throws IllegalStateException if this runs before the accept tap has set busy.
        check(busy)

        val inflater = activity.layoutInflater

        val topBackgroundView: View =
            inflater.inflate(R.layout.first_start_background, container, false)
        val tmpBackgroundView: View =
            inflater.inflate(R.layout.first_start_background, container, false)

        ViewHelper.setBackgroundTint(
            ContextCompat.getColor(activity, R.color.niagara_white),
            topBackgroundView
        )
        ViewHelper.setBackgroundTint(
            ContextCompat.getColor(activity, R.color.niagara_light_blue),
            tmpBackgroundView
        )

        // Each insert at index 0 pushes earlier children up. From back to front the order ends up
        // as the white layer, the light-blue layer, then the dark-blue backdrop and the rest.
        container.addView(tmpBackgroundView, 0)
        container.addView(topBackgroundView, 0)

        // All four views slide from 0 down to the container height. The backdrop layers start 100
        // and 200 ms later, so the layers peel away one after another, ending at 1500, 1600 and
        // 1700 ms.
        val enterAnimation = createSlideAnimation(0, true)
        val exitAnimation = createSlideAnimation(0, true)
        val tmpAnimation = createSlideAnimation(100, true)
        val topAnimation = createSlideAnimation(200, true)

        firstStartView.startAnimation(enterAnimation)
        backgroundView.startAnimation(exitAnimation)
        tmpBackgroundView.startAnimation(tmpAnimation)
        topBackgroundView.startAnimation(topAnimation)

        // Each listener removes its own view once its slide ends, leaving the container without
        // any of this screen's views.
        enterAnimation.setAnimationListener(object : AnimationListenerAdapter() {
            override fun onAnimationEnd(animation: Animation) {
                container.removeView(firstStartView)
            }
        })

        exitAnimation.setAnimationListener(object : AnimationListenerAdapter() {
            override fun onAnimationEnd(animation: Animation) {
                container.removeView(backgroundView)
            }
        })

        tmpAnimation.setAnimationListener(object : AnimationListenerAdapter() {
            override fun onAnimationEnd(animation: Animation) {
                container.removeView(tmpBackgroundView)
            }
        })

        topAnimation.setAnimationListener(object : AnimationListenerAdapter() {
            override fun onAnimationEnd(animation: Animation) {
                container.removeView(topBackgroundView)
            }
        })
    }

    override fun onHide() {
        // Do nothing
    }

    // The views are in the window from construction on; [onShow] takes them out, once the first
    // start is complete.
    override fun show() {
        // Calls that arrive before busy is set are dropped, which keeps the check in onShow from
        // failing.
        if (busy) {
            super.show()
        }
    }

    // The favourites screen is in place under the splash: the splash slides away and the screen closes.
    private fun onLayoutComplete() {
        // show starts the slide-out and dismiss follows right away. The slides then run on and
        // remove their views themselves.
        show()
        dismiss()
    }


    override fun onGlobalLayout() {
        // The listener is removed first so the splash sequence runs only on the first layout pass.
        firstStartView.viewTreeObserver.removeOnGlobalLayoutListener(this)

        val wordmark: ImageView =
            firstStartView.findViewById(R.id.wordmark)

        // The logo becomes visible when its animation starts, after a 2000 ms delay, and the
        // animation runs 2800 ms.
        val logoAnimator = ViewAnimator.animate(logo)
        logoAnimator.setDuration(2800)
        logoAnimator.fade()
        logoAnimator.setStartDelay(2000)
        logoAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                logo.visibility = View.VISIBLE
            }
        })
        logoAnimator.start()

        // The wordmark starts after 500 ms and runs 4000 ms. When it ends, a second 1100 ms
        // animation runs and then hides it with GONE, while the terms slide in at the same time.
        val wordmarkAnimator = ViewAnimator.animate(wordmark)
        wordmarkAnimator.setDuration(4000)
        wordmarkAnimator.fade()
        wordmarkAnimator.setStartDelay(500)
        wordmarkAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                wordmark.visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                val fadeOut = ViewAnimator.animate(wordmark)
                fadeOut.setDuration(1100)
                fadeOut.fade()
                fadeOut.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        wordmark.visibility = View.GONE
                    }
                })
                fadeOut.play()

                animateTerms(true)
            }
        })
        wordmarkAnimator.start()

        val negativeButton: TextView = firstStartView.findViewById(R.id.button_negative)

        val textView: TextView = firstStartView.findViewById(R.id.text)
        setTermsText(textView)

        positiveButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Ignores every tap after the first, since busy is never reset.
                if (busy) {
                    return
                }

                busy = true

                // When firstRun is true, the presenter's ready state is not consulted.
                if (model.firstRun) {
                    completeFirstStart()
                } else {
                    host.analytics.setFirstStartMode(true)

                    // Finish right away if the model is ready, else show
                    // the progress until it reports ready.
                    if (model.ready.value == true) {
                        completeFirstStart()
                    } else {
                        startProgress()
                    }
                }
            }
        })

        negativeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                LauncherUtil.openSettingsHome(host)
            }
        })
    }


    private fun completeFirstStart() {
        check(busy)

        // Add the onboarding favorites, then continue on the next main-loop pass.
        host.configLoader.execute(AddToFavoritesAction(host, model), true)

        // Handler() binds to the current thread's Looper, so onLayoutComplete runs on a later pass
        // of that loop rather than inside this call.
        Handler().post(object : Runnable {
            override fun run() {
                onLayoutComplete()
            }
        })
    }


    private fun startProgress() {
        animateTerms(false)

        // Scale the remaining progress so the bar runs from 0 to 100.
        model.progress.value?.let {
            initialProgress = it
            if (it != 1f) {
                progressScale = 1f / (1f - it)
            }
        }

        // The bar is made visible before the first apply, because the progress observer only
        // forwards values while the bar is visible.
        progressBar.visibility = View.VISIBLE
        applyProgress(model.progress.value)
    }


    private fun animateTerms(enter: Boolean) {
        // The travel covers the panel plus the bottom window inset, so the panel starts and ends
        // fully below the visible area.
        val distance: Int = termsContainer.height +
            host.layoutMetrics.navigationBarHeight

        val animation: Animation = TranslateAnimation(
            0f, 0f,
            (if (enter) distance else 0).toFloat(),
            (if (enter) 0 else distance).toFloat()
        )

        animation.setDuration(1100)
        animation.setInterpolator(AnimationHelper.instance!!.slideInterpolator)
        animation.setAnimationListener(object : AnimationListenerAdapter() {
            override fun onAnimationStart(animation: Animation) {
                if (enter) {
                    termsContainer.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animation) {
                if (!enter) {
                    // INVISIBLE rather than GONE keeps the panel laid out, so its height stays
                    // valid for a later slide.
                    termsContainer.visibility = View.INVISIBLE
                }
            }
        })

        termsContainer.startAnimation(animation)
    }


    private fun createSlideAnimation(offset: Int, enter: Boolean): Animation {
        // The height is read at call time. If the container has not been laid out, it is 0 and the
        // view does not move.
        val distance = container.height

        // With enter true the view moves down from its place by one container height, for example
        // from 0 to 1920 in a 1920-pixel container. With false it moves from one height above down
        // into place.
        val from = (if (enter) 0 else -distance).toFloat()
        val to = (if (enter) distance else 0).toFloat()

        val animation: Animation = TranslateAnimation(0f, 0f, from, to)
        animation.setInterpolator(
            if (enter)
                AnimationHelper.instance!!.linearOutSlowInInterpolator
            else
                AnimationHelper.instance!!.slideInterpolator
        )
        animation.setDuration(1500)
        // offset is in milliseconds and delays the start without changing the 1500 ms duration.
        animation.setStartOffset(offset.toLong())

        return animation
    }


    private fun setTermsText(target: TextView) {
        val context: Context = host.context

        val privacySpan = PrivacyPolicySpan(context)
        val termsSpan = TermsOfServiceSpan(context)

        val privacyPolicy: String =
            context.getString(R.string.terms_privacy_policy)
        val termsOfService: String =
            context.getString(R.string.terms_terms_of_service)
        // The formatted text must contain both link phrases verbatim. indexOf takes the first
        // match, and a missing phrase gives -1, which setSpan rejects with an exception.
        val template: String = context.getString(
            R.string.terms_text,
            context.getString(R.string.terms_positive),
            privacyPolicy,
            termsOfService
        )

        val termsOfServiceIndex: Int = template.indexOf(termsOfService)
        val privacyPolicyIndex: Int = template.indexOf(privacyPolicy)

        val builder = SpannableStringBuilder(template)

        // INCLUSIVE_EXCLUSIVE means text inserted at the span's start joins it, while text
        // inserted at its end does not.
        builder.setSpan(
            privacySpan,
            privacyPolicyIndex,
            privacyPolicyIndex + privacyPolicy.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        builder.setSpan(
            termsSpan,
            termsOfServiceIndex,
            termsOfServiceIndex + termsOfService.length,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // LinkMovementMethod routes touches on the text to clickable spans; without it, taps on
        // the spans are not delivered.
        target.movementMethod = LinkMovementMethod.getInstance()
        target.setText(builder, TextView.BufferType.SPANNABLE)
    }


    private fun applyProgress(value: Float?) {
        if (value == null) {
            return
        }

        // Continuing the example, the scaled fraction 0.5 goes through the interpolator, is
        // multiplied by 100 and rounded to an int for the bar.
        val interpolator =
            AnimationHelper.instance!!.linearOutSlowInInterpolator
        val progress: Int = (
            100 * interpolator.getInterpolation(
                (value - initialProgress) * progressScale
            )
        ).roundToInt()

        // The two-argument setProgress, which animates the change, exists only from API 24. Older
        // versions set the value directly.
        if (VersionChecks.sdkAtLeast24) {
            progressBar.setProgress(progress, true)
        } else {
            progressBar.progress = progress
        }
    }

    companion object
}

/** The height of the navigation bar below the terms. */
private val FavoritesLayoutMetrics.navigationBarHeight: Int
    get() = bottomWindowInset

/** The interpolator of the terms sliding in and out. */
private val AnimationHelper.slideInterpolator
    get() = fastOutSlowInInterpolator
