package dralalio.launcher.ui

import android.preference.PreferenceManager
import dralalio.launcher.R
import dralalio.launcher.ui.HomeTestSupport.homeList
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

    @Test
    fun movingTheListMovesItOnScreen_andTheTopPaddingIsStored() {
        HomeTestSupport.installApps(RuntimeEnvironment.getApplication())
        val activity = HomeTestSupport.startWithFavorites("Notes").get()
        val list = homeList(activity)
        val top = rowOf(list, "Notes")!!.top

        HomeTestSupport.openMoveList(activity)
        HomeTestSupport.drag(activity.window.decorView, R.id.resize_handle_padding, 250)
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
