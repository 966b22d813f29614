package dralalio.launcher.ui

import android.app.Instrumentation
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import dralalio.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

// The apps' rows are built with their icons, which need real bitmaps
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = HomeTestSupport.PHONE)
class FirstStartTest {

    /** BOOT_STATE 0: the terms, Start, the choice of favourites, done: home shows the chosen favourites. */
    @Test
    fun firstStartChoosesFavoritesAndShowsThemAtHome() {
        val app = RuntimeEnvironment.getApplication()
        HomeTestSupport.installApps(app)
        val activity = HomeTestSupport.startWithFavorites("Mail", "Maps").get()

        // The home shows the chosen favourites, not the other apps, and the next boot starts at home
        val rows = HomeTestSupport.rows(HomeTestSupport.homeList(activity))
        assertTrue(rows.toString(), rows.containsAll(listOf("Mail", "Maps")) && "Camera" !in rows)
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("dralalio.launcher.key.BOOT_STATE", 0))
    }

    /** "Select home app" starts home while FakeActivity is a second home, so Android lists both; it is off after. */
    @Test
    fun selectHomeAppListsTwoHomesForTheChoice() {
        val app = RuntimeEnvironment.getApplication()
        val homes = { app.packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0).map { it.activityInfo.name }.sorted() }
        val listed = ArrayList<List<String>>()
        InstrumentationRegistry.getInstrumentation().addMonitor(object : Instrumentation.ActivityMonitor() {
            override fun onStartActivity(intent: Intent): Instrumentation.ActivityResult? {
                if (intent.hasCategory(Intent.CATEGORY_HOME)) listed += homes()
                return null
            }
        })
        val activity = HomeTestSupport.startHome().get()
        val select = { activity.window.decorView.findViewById<View>(R.id.button_negative) }
        assertTrue(HomeTestSupport.idleUntil(activity.window.decorView) { select()?.isShown == true })

        select().performClick()
        assertEquals(listOf(listOf(FakeActivity::class.java.name, HomeActivity::class.java.name)), listed)
        assertEquals(listOf(HomeActivity::class.java.name), homes())
    }

    /** Dragging a chosen favourite over another puts it before it: home lists the favourites in that order. */
    @Test
    fun favoritesKeepTheOrderTheyAreDraggedTo() {
        val app = RuntimeEnvironment.getApplication()
        HomeTestSupport.installApps(app)
        val activity = HomeTestSupport.startWithFavorites(listOf("Mail", "Maps")) { screen ->
            val list = HomeTestSupport.homeList(screen)
            val mail = list.findContainingViewHolder(HomeTestSupport.rowOf(list, "Mail")!!)!!
            val maps = list.findContainingViewHolder(HomeTestSupport.rowOf(list, "Maps")!!)!!
            // The list's drag callback is told of the move, as the drag helper tells it
            assertTrue(screen.appComponent.configLoader.touchCallback().onMove(list, maps, mail))
            HomeTestSupport.idleUntil(screen.window.decorView, 1) { false }
        }.get()

        val rows = HomeTestSupport.rows(HomeTestSupport.homeList(activity))
        assertTrue(rows.toString(), rows.indexOf("Maps") in 0 until rows.indexOf("Mail"))
    }
}
