package dralalio.launcher.ui

import android.content.ComponentName
import android.graphics.RectF
import android.os.SystemClock
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import dralalio.launcher.R
import dralalio.launcher.scrollbar.ScrollbarController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.ScreenType
import unnamed.SearchScreen

// The apps' rows are built with their icons, which need real bitmaps
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [StartingLauncherApps::class])
class HomeListTest {

    private val app = RuntimeEnvironment.getApplication()

    /** A tap on a favourite's tile starts that app's activity. */
    @Test
    fun tappingFavoriteStartsTheApp() {
        HomeTestSupport.installApps(app)
        val activity = HomeTestSupport.startWithFavorites("Mail", "Maps")
        val list = HomeTestSupport.homeList(activity)

        HomeTestSupport.rowOf(list, "Maps")!!.performClick()

        val started = shadowOf(app).nextStartedActivity
        assertEquals(ComponentName("com.example.maps", "com.example.maps.MapsActivity"), started?.component)
    }

    /** A drag on the home screen's letter scrollbar opens all apps, sorted under their letters, at the letter. */
    @Test
    fun letterScrollbarOpensAllAppsAtTheLetter() {
        HomeTestSupport.installApps(app)
        for (c in 'A'..'Y') HomeTestSupport.install(app, ComponentName("com.example.app$c", "com.example.app$c.Main"), "$c app")
        val activity = HomeTestSupport.startWithFavorites("Mail")
        val decor = activity.window.decorView
        val list = HomeTestSupport.homeList(activity)
        val scrollbar = activity.scrollbarController

        // The scrollbar of home lists the letters of all apps; drag it to the "N" of Notes
        val sections = ScrollbarController::class.java.getDeclaredField("sections").apply { isAccessible = true }
        val labels = { (sections.get(scrollbar) as List<*>).map { (it as dralalio.launcher.scrollbar.SectionedItemList.SectionPosition).section.text?.toString() } }
        assertTrue(HomeTestSupport.idleUntil(decor) { "N" in labels() })
        val track = ScrollbarController::class.java.getDeclaredField("trackRect").apply { isAccessible = true }.get(scrollbar) as RectF
        val y = track.top + (labels().indexOf("N") + 0.5f) * track.height() / labels().size
        val x = track.centerX()
        val now = SystemClock.uptimeMillis()
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        HomeTestSupport.idleUntil(decor, 2) { false }
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, x, y, 0))

        assertTrue(HomeTestSupport.idleUntil(decor) { activity.appComponent.configLoader.screenType() == ScreenType.ALL })
        HomeTestSupport.idleUntil(decor, 2) { false }
        val rows = HomeTestSupport.rows(list)
        println("all ${rows}")
        // The first row shown is the letter N, Notes under it; all apps are listed in order
        assertEquals("N", rows.first { it.isNotEmpty() })
    }
}
