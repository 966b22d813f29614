package dralalio.launcher.ui

import android.os.SystemClock
import android.preference.PreferenceManager
import android.view.MotionEvent
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.settings.SettingsScreens
import dralalio.launcher.ui.HomeTestSupport.homeList
import dralalio.launcher.ui.HomeTestSupport.idleUntil
import dralalio.launcher.ui.HomeTestSupport.rowOf
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The home list laid out again as the user moves it (Settings, Features, Move list). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the apps' rows are built with their icons
@Config(qualifiers = HomeTestSupport.PHONE)
class HomeLayoutTest {

    companion object {
        /** Drags the handle [id] of the resize overlay under [decor] by [dy] pixels, as a finger does. */
        fun drag(decor: View, id: Int, dy: Int) {
            val handle = decor.findViewById<View>(id)
            val xy = IntArray(2).also { handle.getLocationInWindow(it) }
            val x = xy[0] + handle.width / 2f
            val y = xy[1] + handle.height / 2f
            val start = SystemClock.uptimeMillis()
            for ((i, action) in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP).withIndex()) {
                val event = MotionEvent.obtain(start, start + 500L * i, action, x, if (i == 0) y else y + dy, 0)
                decor.dispatchTouchEvent(event)
                event.recycle()
            }
            HomeTestSupport.settle(10)
        }

        /** Opens Settings, Features, Move list as the user does; returns once the overlay shows on [activity]. */
        fun openMoveList(activity: HomeActivity) {
            val settings = SettingsScreens.open().get()
            SettingsScreens.tap(settings, R.string.pref_category_features)
            SettingsScreens.tap(settings, R.string.pref_move_home_list)
            val decor = activity.window.decorView
            check(idleUntil(decor) { decor.findViewById<View>(R.id.resize_handle_padding)?.isShown == true }) { "no overlay" }
            HomeTestSupport.settle(10)
        }
    }

    @Test
    fun movingTheListMovesItOnScreen_andTheTopPaddingIsStored() {
        HomeTestSupport.installApps(RuntimeEnvironment.getApplication())
        val activity = HomeTestSupport.startWithFavorites("Notes").get()
        val list = homeList(activity)
        val top = rowOf(list, "Notes")!!.top

        openMoveList(activity)
        drag(activity.window.decorView, R.id.resize_handle_padding, 250)
        HomeTestSupport.layOut(activity.window.decorView)
        assertEquals(top + 250, rowOf(list, "Notes")!!.top)

        // Closed: the padding is stored, as the share of the default padding the metrics read back
        activity.onBackPressed()
        HomeTestSupport.settle(5)
        val metrics = activity.appComponent.layoutMetrics
        val stored = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
            .getFloat("dralalio.launcher.key.FAVORITES_TOP_PADDING_PERCENTAGE", 1f)
        assertEquals(metrics.customTopPadding.toFloat() / metrics.computeFavoritesTopPadding(), stored, 0.001f)
    }
}
