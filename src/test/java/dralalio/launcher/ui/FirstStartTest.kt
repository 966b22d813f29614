package dralalio.launcher.ui

import android.preference.PreferenceManager
import android.view.View
import dralalio.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import unnamed.ScreenType

// The apps' rows are built with their icons, which need real bitmaps
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FirstStartTest {

    @Test
    fun firstStartChoosesFavoritesAndShowsThemAtHome() {
        val app = RuntimeEnvironment.getApplication()
        HomeTestSupport.installApps(app)
        val activity = HomeTestSupport.startHome().get()
        val decor = activity.window.decorView
        val screen = { activity.appComponent.configLoader.screenType() }
        val list = HomeTestSupport.homeList(activity)

        // The splash ends on the terms; Start goes on to the choice of favourites
        val start = { decor.findViewById<View>(R.id.button_positive) }
        assertTrue(HomeTestSupport.idleUntil(decor) { start()?.isShown == true })
        start().performClick()
        assertTrue(HomeTestSupport.idleUntil(decor) { screen() == ScreenType.ADD_TO_FAVORITES && HomeTestSupport.rowOf(list, "Maps") != null })

        // None is chosen yet: the dialog says so, and "Select favorites" goes back to the list
        val dialog = ShadowDialog.getLatestDialog()
        HomeTestSupport.viewWithText(dialog.window!!.decorView, app.getString(R.string.dialog_no_favorites_positive))!!.performClick()
        for (label in listOf("Mail", "Maps")) {
            HomeTestSupport.rowOf(list, label)!!.performClick()
            // The list is built again: the app is listed first, under "Selected"
            HomeTestSupport.idleUntil(decor) { HomeTestSupport.rows(list).run { indexOf("Selected") in 0 until indexOf(label) } }
        }
        decor.findViewById<View>(R.id.toolbar_icon).performClick()

        assertTrue(HomeTestSupport.idleUntil(decor) { screen() == ScreenType.HOME && HomeTestSupport.rowOf(list, "Maps") != null })
        // The home shows the chosen favourites, not the other apps, and the next boot starts at home
        val rows = HomeTestSupport.rows(list)
        assertTrue(rows.toString(), rows.containsAll(listOf("Mail", "Maps")) && "Camera" !in rows)
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("dralalio.launcher.key.BOOT_STATE", 0))
    }
}
