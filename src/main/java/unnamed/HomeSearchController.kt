package unnamed

import dralalio.launcher.core.getContext
import dralalio.launcher.core.getPreferences
import dralalio.launcher.core.getSession
import android.content.Context
import android.os.Handler
import android.view.inputmethod.InputMethodManager
import dralalio.launcher.core.AppComponent
import dralalio.launcher.notification.NotificationListener
import dralalio.launcher.ui.HomeActivity

/**
 * Shows search when the home screen becomes visible again after a longer pause.
 */
class HomeSearchController(private val host: AppComponent) {

    companion object {
        const val SHOW_INTERVAL_EXTRA = 5000L
        const val CLICK_INTERVAL: Long = 300
    }

    /** Whether search may show as the home screen comes back; off while a screen that edits an item's icon is paused. */
    var isActive: Boolean = false
    private var lastPauseTime: Long = 0
    private var lastStopTime: Long = 0
    private var lastClickTime: Long = 0
    private var searchPending: Boolean = false

    /** The keyboard of the home screen's fields. */
    val keyboard = KeyboardController(host.context)

    private val sessionListeners = ArrayList<SearchListener>()
    private var sessionActive = false

    init {
        host.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    private fun dismissHome() {
        host.configLoader.dismissHome()
    }

    fun hideKeyboard() {
        host.getKeyboardController().hide()
    }

    fun resetInput() {
        host.getKeyboardController().clearFocus()
        if (isActive) {
            dismissHome()
        }
    }

    fun onPause() {
        if (isActive && searchPending) {
            searchPending = false
            host.editor
                    .finishEditing()

            host.dialogs
                    .dismiss()

            host.getSession()
                    .stop()
        }

        host.getKeyboardController().setEnabled(false)

        NotificationListener.clearCallback()

        lastPauseTime = System.currentTimeMillis()
    }

    fun shouldShow(force: Boolean = false): Boolean {
        return if (host.dialogs.isShowing()) {
            false
        } else if (host.getUiState().isDragging() && !force) {
            // do nothing if we're dragging something
            true
        } else if (host.editor.isEditing() && !force) {
            // do nothing if we're editing
            true
        } else {
            if (force) {
                host.configLoader.dismissHome()
            } else if (host.configLoader.hasOverlay()) {
                // do nothing if there's an overlay on top
                return true
            }
            return force
        }
    }

    fun tryShowSearch() {
        if (isActive) {
            shouldShow()
        }
    }

    fun onStart() {
        isActive = true

        // setup search mode if necessary
        markActive(System.currentTimeMillis())

        dismissHome()
    }

    fun onResume(activity: HomeActivity) {
        lastStopTime = System.currentTimeMillis()

        host.getKeyboardController().setEnabled(true)

        if (isActive && !searchPending) {
            if (lastStopTime > lastPauseTime + SHOW_INTERVAL_EXTRA) {
                // only show search after SHOW_INTERVAL_EXTRA milliseconds since the last pause

                val t = host.configLoader.getCurrentScreen()
                if (t == ScreenType.HOME || t == ScreenType.ALL || t == ScreenType.SEARCH) {
                    shouldShow(true)
                    if (t != ScreenType.HOME) {
                        host.getSession().clear()

                        Handler().post(object : Runnable {
                            override fun run() {
                                activity.getTabPanel().showHome()
                            }
                        })
                    }
                }
            } else {
                host.getUiState()
                        .reset()
            }

            host.configLoader.setLastVisibleTime(lastStopTime)

            // setup search mode if necessary
            markActive(lastStopTime)
        }
    }

    fun maybeShowSearch(activity: HomeActivity, fromResume: Boolean) {
        // We are not the active handler -> ignore
        if (!isActive) return

        // Click interval -> ignore
        val now = System.currentTimeMillis()
        if (now <= lastClickTime + CLICK_INTERVAL) return
        lastClickTime = now

        activity.setInteractive(true)

        if (fromResume && now > lastStopTime + CLICK_INTERVAL) {
            if (host.configLoader.getCurrentScreen() == ScreenType.HOME
                    && host.getPreferences().getBoolean("dralalio.launcher.key.HOME_SEARCH", false)
                    && !host.editor.isMenuOpen()
                    && !host.getUiState().isAnimating()) {
                host.configLoader.toggleSearch()
            } else {
                shouldShow(true)
            }
        }
    }

    private fun markActive(now: Long) {
        if (isActive && !searchPending) {
            searchPending = true

            NotificationListener.setCallback(host.notificationCallback)

            val home = host.configLoader.getHomeScreen()
            home?.prepareSearch()

            host.refresh()
            host.getSession().start(now)
        }
    }

    /* Session: while the home screen is shown, search listeners are told the time */

    fun addListener(listener: SearchListener) {
        if (!sessionListeners.contains(listener)) {
            sessionListeners.add(listener)
        }
    }

    fun removeListener(listener: SearchListener) {
        sessionListeners.remove(listener)
    }

    /** The home screen is shown from [now] on. */
    fun start(now: Long) {
        sessionActive = true
        host.scheduler.addListener(ticks)
        notifyTime(now)
    }

    fun stop() {
        sessionActive = false
        host.scheduler.removeListener(ticks)
    }

    /** The passing state of the listeners is dropped, as after a longer absence. */
    fun clear() {
        for (listener in ArrayList(sessionListeners)) {
            listener.onReset()
        }
    }

    private fun notifyTime(now: Long) {
        for (listener in ArrayList(sessionListeners)) {
            listener.onTimeChanged(now)
        }
    }

    private val ticks = object : TickListener {
        override fun onTimeChanged(time: Long) {
            if (sessionActive) notifyTime(time)
        }
    }

    interface SearchListener {
        fun onTimeChanged(now: Long)

        fun onReset()
    }

    /**
     * Told the time while the home screen is shown; the other calls are optional.
     */
    interface TickListener {
        fun onTimeChanged(time: Long)

        /** The listener was taken off its source. */
        fun onRemoved() {}

        /** The home screen went to the background. */
        fun onHostPause() {}

        fun tryShowSearch() {}

        /** The home list scrolled. */
        fun onScrollChanged() {}
    }
}

/** The name [HomeSearchController.TickListener] is imported under by some files. */
typealias TickSource = HomeSearchController
