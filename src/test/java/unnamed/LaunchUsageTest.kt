package unnamed

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import dralalio.launcher.ui.HomeTestSupport
import dralalio.launcher.ui.StartingLauncherApps
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Job: the apps opened from their tiles are logged, and ranked on the home screen's ticks into its most
 * used list: by their use, those used fewer than three times left out, the favourites too.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the list lays out its rows by their measured text
// The app's packages instrumented, their System.currentTimeMillis() reads Robolectric's clock, which idleFor moves on
@Config(qualifiers = HomeTestSupport.PHONE, shadows = [StartingLauncherApps::class], instrumentedPackages = ["unnamed", "dralalio.launcher"])
class LaunchUsageTest {

    @Test
    fun appsOpenedMostAreListedAsMostUsed() {
        val app = RuntimeEnvironment.getApplication()
        HomeTestSupport.installApps(app)
        val controller = HomeTestSupport.startWithFavorites("Mail")
        val activity = controller.get()
        val decor = activity.window.decorView
        val list = HomeTestSupport.homeList(activity)
        val used = listOf("Maps" to 5, "Music" to 4, "Notes" to 3, "Mail" to 4, "Zoom" to 2)
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

        // Each app's tile is tapped (in all apps, opened by a press on the letter scrollbar at the screen's edge, when
        // not shown), 11 minutes apart; all apps stays shown as the rankings come
        for ((label, times) in used) repeat(times) {
            if (HomeTestSupport.rowOf(list, label) == null) {
                val now = SystemClock.uptimeMillis()
                activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1075f, 1800f, 0))
                HomeTestSupport.idleUntil(decor, 1) { false }
                activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_UP, 1075f, 1800f, 0))
                HomeTestSupport.idleUntil(decor) { HomeTestSupport.rowOf(list, label) != null }
            }
            HomeTestSupport.rowOf(list, label)!!.performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11))
        }
        // Two hours on, a tick of the home screen ranks the apps again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2))
        controller.newIntent(home)

        // Home lists Mail, the favourite, then the most used apps by their use; Zoom, used twice, is left out
        val labels = used.map { it.first }
        val shown = { HomeTestSupport.rows(list).filter { it in labels } }
        HomeTestSupport.idleUntil(decor) { shown() == listOf("Mail", "Maps", "Music", "Notes") }
        assertEquals(listOf("Mail", "Maps", "Music", "Notes"), shown())
    }
}
