/*
 * Keeps the window in an immersive full-screen state and returns to it after the user reveals the
 * system bars. The decor view's visibility listener records in systemBarsVisible whether the
 * FULLSCREEN bit is clear. While immersion is on, a visible state starts a two-second coroutine
 * that re-applies the flags. Hiding again, losing focus or disabling immersion cancels that
 * coroutine. updateSystemUi is the one place flags are written, and it acts only when its argument
 * matches the recorded state, so it depends on the listener having run. setOverlayViews must be
 * called for the top view to slide with the bars and for scrims to be drawn.
 */
package dralalio.launcher.ui

import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import dralalio.launcher.R
import dralalio.launcher.imported.GradientDrawables
import dralalio.launcher.util.AnimationHelper
import dralalio.launcher.util.ThemeAttrs
import dralalio.launcher.util.VersionChecks
import dralalio.launcher.util.ViewHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * An activity with support for auto showing and hiding system UI.
 */
abstract class ImmersiveActivity : ScopedActivity(), View.OnSystemUiVisibilityChangeListener {

    /**
     * Pending delayed hide from hideSystemUISoon; the coroutine sets it back to null after it
     * runs.
     */
    private var hideJob: Job? = null
    private var topView: View? = null
    private var wallpaperDark = false
    /**
     * Written only by the visibility listener: true while the FULLSCREEN bit is clear.
     */
    private var systemBarsVisible = false
    private var immersiveEnabled = true

    /**
     * Subclasses may return extra system UI flags, which are ORed into every update.
     */
    open val extraFlags: Int
        get() = 0

    private fun hideSystemUISoon() {
        // Cancelling first means repeated reveals restart the two-second wait instead of stacking
        // jobs; the job runs in the activity scope, so onStop also cancels it.
        cancelHideJob()
        hideJob = launch {
            delay(2_000)
            if (isImmersiveEnabled()) {
                updateSystemUi()
            }
            hideJob = null
        }
    }

    // Only applies the flags when the requested state matches the current bar state, unless forced
    private fun updateSystemUi(visible: Boolean = true, force: Boolean = false) {
        if (systemBarsVisible == visible || force) {
            val decorView = window.decorView
            var flags = decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_IMMERSIVE or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

            flags = (flags or extraFlags)
            // Example: with visible = true and the bars shown, FULLSCREEN is set and the bars
            // hide; with visible = false it acts only when the bars are hidden, and it clears the
            // bit.
            flags = if (visible) {
                flags or View.SYSTEM_UI_FLAG_FULLSCREEN
            } else {
                flags and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
            }

            decorView.systemUiVisibility = flags
        }
    }

    private fun cancelHideJob() {
        hideJob?.cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.decorView.setOnSystemUiVisibilityChangeListener(this)
        // Forced because systemBarsVisible starts false, which would otherwise block this call
        // while immersiveEnabled is true.
        updateSystemUi(immersiveEnabled, true)
    }

    override fun onSystemUiVisibilityChange(visibility: Int) {
        systemBarsVisible = visibility and View.SYSTEM_UI_FLAG_FULLSCREEN != View.SYSTEM_UI_FLAG_FULLSCREEN

        if (immersiveEnabled) {
            if (systemBarsVisible) {
                hideSystemUISoon()
            } else {
                cancelHideJob()
            }
        } else if (!systemBarsVisible) {
            // With immersion off, a hidden state is undone: the call matches systemBarsVisible =
            // false and clears FULLSCREEN.
            updateSystemUi(false)
        }

        // Skipped on dark wallpaper, where setOverlayViews also draws no scrim.
        if (!wallpaperDark) {
            topView?.let { topView ->
                // Shift the top view along with the system bars
                topView.animate().run {
                    duration = 800
                    if (systemBarsVisible) {
                        interpolator = AnimationHelper.getEnterInterpolator()
                        y(0f)
                    } else {
                        interpolator = AnimationHelper.linearOutSlowInInterpolator
                        // Moves the view up by its own height so it leaves the screen with the
                        // bars.
                        y(-topView.height.toFloat())
                    }
                }
            }
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (immersiveEnabled) {
            // Regaining focus re-applies the flags if the bars are showing; losing focus only
            // cancels the pending hide.
            if (hasFocus) {
                updateSystemUi()
            } else {
                cancelHideJob()
            }
        }
    }

    fun isImmersiveEnabled(): Boolean = immersiveEnabled

    fun setImmersiveEnabled(enabled: Boolean) {
        if (immersiveEnabled != enabled) {
            immersiveEnabled = enabled
            if (!enabled) {
                cancelHideJob()
            }
            // Enabling hides the bars only if they are shown, and disabling shows them only if
            // they are hidden, because updateSystemUi acts only on a matching state.
            updateSystemUi(enabled)
        }
    }

    /**
     * Given two overlay views positioned at the top and bottom of the activity, sets the necessary
     * flags to blend these views with the system bars.
     */
    fun setOverlayViews(topView: View, bottomView: View) {
        this.topView = topView
        // True only when light status bars are supported and the theme attribute is set; it
        // selects the status bar icon style and turns off the scrims and the top-view animation.
        this.wallpaperDark = VersionChecks.isLightStatusBarSupported &&
                ThemeAttrs.getBoolean(this, R.attr.isOnWallpaperDark)

        if (VersionChecks.isLightStatusBarSupported) {
            ViewHelper.setLightStatusBar(wallpaperDark, this)
        }
        if (!wallpaperDark) {
            topView.background = GradientDrawables.createScrimDrawable(
                ContextCompat.getColor(
                    this,
                    R.color.scrim
                ), 8, Gravity.TOP
            )

            bottomView.background = GradientDrawables.createScrimDrawable(
                ContextCompat.getColor(
                    this,
                    R.color.scrim
                ), 8, Gravity.BOTTOM
            )
        }
        // Both views are shown whether or not scrims were applied.
        topView.visibility = View.VISIBLE
        bottomView.visibility = View.VISIBLE
    }

    fun updateSystemUiIfImmersive(visible: Boolean, force: Boolean) {
        // This is a no-op while immersion is disabled, so callers from outside cannot change the
        // flags then.
        if (immersiveEnabled) {
            updateSystemUi(visible, force)
        }
    }
}
