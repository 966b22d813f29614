package dralalio.launcher.util

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.View
import dralalio.launcher.R
import androidx.core.content.ContextCompat
import androidx.browser.customtabs.CustomTabsIntent

object UrlLauncher
{
    /** The one instance, for callers that reach it as a singleton. */
    val instance: UrlLauncher get() = this

    fun openFromResource(ctx: Context, resId: Int, view: View?)
    {
        executeUrl(ctx, ctx.getString(resId), view?.let { getViewBounds(it) },
          AnimationHelper.makeScaleUpOptions(view))
    }

    fun openUrl(ctx: Context, url: String, view: View?)
    {
        executeUrl(ctx, url, view?.let { getViewBounds(it) },
          AnimationHelper.makeScaleUpOptions(view))
    }

    fun executeUrl(ctx: Context, url: String, bounds: Rect? = null,
                   opts: Bundle? = AnimationHelper.makeSlideTransitionOptions(ctx))
    {
        val intent = createViewIntent(url)
        LauncherUtil.startActivityWithSourceBounds(ctx, intent, bounds, opts)
    }

    // plain ACTION_VIEW intent for the given URL
    fun createViewIntent(url: String): Intent
    {
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    // Opens the URL in a Custom Tab using the launcher's animations and colors
    fun openInCustomTab(ctx: Context, url: String)
    {
        val cctBuilder = CustomTabsIntent.Builder()
        cctBuilder.setStartAnimations(ctx, R.anim.slide_in_bottom, R.anim.slide_out_top)
        cctBuilder.setExitAnimations(ctx, R.anim.slide_in_top, R.anim.slide_out_bottom)
        cctBuilder.setToolbarColor(ContextCompat.getColor(ctx, R.color.niagara_dark_blue))
        cctBuilder.setSecondaryToolbarColor(ContextCompat.getColor(ctx, R.color.niagara_darker_blue))
        cctBuilder.addDefaultShareMenuItem()

        val cct = cctBuilder.build()
        addLaunchFlags(cct.intent, false)
        cct.launchUrl(ctx, Uri.parse(url))
    }
}

/** The bounds on screen of the view a URL is opened from, see [getSourceBounds]. */
private fun getViewBounds(view: View): Rect = getSourceBounds(view)
