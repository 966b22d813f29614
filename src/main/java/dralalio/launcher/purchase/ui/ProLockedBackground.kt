/*
 * Sets up the locked purchase screen: it underlines an article link that opens a web page when
 * clicked, and runs spring animations. startAnimation runs the base start, then reveals the logo,
 * title, description and article one by one, with fixed delays between them.
 * destroyAndWaitForAnimation fades the whole content out before handing off to the base teardown.
 */
package dralalio.launcher.purchase.ui

import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import dralalio.launcher.R
import dralalio.launcher.util.UrlLauncher
import dralalio.launcher.util.awaitSpringAnimationEnd
import dralalio.launcher.util.getDimensionSize
import dralalio.launcher.util.withSpring
import kotlinx.coroutines.delay

internal class ProLockedBackground(activity: PurchaseProActivity)
    : PurchaseScreen(activity, R.layout.activity_purchase_pro_locked) {

    private val logoView = contentView.findViewById<View>(R.id.logo)!!
    private val titleView = contentView.findViewById<TextView>(R.id.pro_title)!!
    private val descriptionView = contentView.findViewById<TextView>(R.id.pro_description)!!
    private val articleView = contentView.findViewById<TextView>(R.id.pro_article)!!

    /**
     * Fades the whole content view, and is used only during teardown.
     */
    private val rootAnimator = SpringAnimation(contentView, DynamicAnimation.ALPHA)
            .apply { withSpring(80f) }
    private val logoShowAnimator = SpringAnimation(logoView, DynamicAnimation.ALPHA)
            .apply { withSpring(50f) }

    /**
     * Springs the logo's vertical offset back to zero, so after startAnimation shifts the logo
     * down it slides up into place while fading in.
     */
    private val logoHideAnimator = SpringAnimation(logoView, DynamicAnimation.TRANSLATION_Y)
            .apply { withSpring(10f) }
    private val titleAnimator = SpringAnimation(titleView, DynamicAnimation.ALPHA)
            .apply { withSpring(10f) }

    private val descriptionAnimator = SpringAnimation(descriptionView, DynamicAnimation.ALPHA)
            .apply { withSpring(20f) }
    private val articleAnimator = SpringAnimation(articleView, DynamicAnimation.ALPHA)
            .apply { withSpring(20f) }

    init {
        // OR-ing keeps the view's existing paint flags and only adds the underline.
        articleView.paintFlags = articleView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        articleView.setOnClickListener {
            UrlLauncher.openUrl(activity, "https://news.example/announcing-pro", it)
        }
    }

    override suspend fun destroyAndWaitForAnimation() {
        // Suspending until the fade settles keeps the base teardown from cutting the fade short.
        rootAnimator.animateToFinalPosition(0f)
        rootAnimator.awaitSpringAnimationEnd()
        super.destroyAndWaitForAnimation()
    }

    override suspend fun startAnimation() {
        super.startAnimation()

        logoView.translationY = activity.getDimensionSize(R.dimen.material24)

        logoHideAnimator.animateToFinalPosition(0f)
        logoShowAnimator.animateToFinalPosition(1f)
        // The starts are staggered: the title starts at about 800 ms, the description at 1600 ms
        // and the article at 2600 ms.
        delay(800)

        titleAnimator.animateToFinalPosition(1f)
        delay(800)

        descriptionAnimator.animateToFinalPosition(1f)
        delay(1000)

        articleAnimator.animateToFinalPosition(1f)
        // startAnimation returns only after the last element has settled.
        articleAnimator.awaitSpringAnimationEnd()
    }

    companion object
}
