package dralalio.launcher.ui

import android.os.Looper
import dralalio.launcher.R
import dralalio.launcher.settings.SettingsScreens
import dralalio.launcher.widget.HomeBoot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ClockItem

/** What the home screen shows follows the looks the user picks: the clock row's settings. */
@RunWith(RobolectricTestRunner::class)
class HomeLooksTest {

    @Test
    fun clockRowFollowsTheClockSettings() {
        val home = HomeBoot()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)) // the clock ticks
        fun clock() = HomeTestSupport.texts(home.row(ClockItem::class.java)!!.itemView)
        val clock = home.graph.disposable
        val (time, date) = clock.getDatabase().toString() to clock.getContext().toString()
        assertEquals(time, clock().first())
        assertTrue(clock().toString(), clock()[1].startsWith(date))

        // Settings, Features, Home widget: each switch turned off
        val settings = SettingsScreens.open().get()
        SettingsScreens.tap(settings, R.string.pref_category_features)
        SettingsScreens.tap(settings, R.string.pref_category_home_widget)
        SettingsScreens.tap(settings, R.string.pref_show_date)
        home.settle()
        assertFalse(clock().toString(), clock().any { date in it })
        SettingsScreens.tap(settings, R.string.pref_show_am_pm)
        home.settle()
        assertEquals(time.substringBefore(' '), clock().first())
        SettingsScreens.tap(settings, R.string.pref_show_clock)
        home.settle()
        assertFalse(clock().toString(), clock().any { it.startsWith(time.substringBefore(' ')) })
    }
}
