package dralalio.launcher.imported

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.widget.HomeBoot
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.ClockItem

@RunWith(RobolectricTestRunner::class)
class ClockWidgetTest {

    private fun clockRow(home: HomeBoot) = home.row(ClockItem::class.java)!!.itemView

    /** The time as the clock row shows it (12-hour, as Robolectric's default) in [zone], this minute and the last. */
    private fun times(zone: TimeZone): List<String> = listOf(0L, -60_000L).map {
        SimpleDateFormat("h:mm", Locale.getDefault()).apply { timeZone = zone }.format(Date(System.currentTimeMillis() + it))
    }

    @Test
    fun clockRowShowsTheTimeAndFollowsATimeZoneChange() {
        // A start after the first one (the first start schedules the minute's ticks on its own)
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putInt("dralalio.launcher.key.BOOT_STATE", 1).commit()
        val home = HomeBoot()
        // The clock follows the broadcasts once the minute's tick has told it the home screen shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        val time = clockRow(home).findViewById<TextView>(R.id.header_text_view).text.toString()
        assertTrue(time, times(TimeZone.getDefault()).any { time.startsWith(it) })
        val date = clockRow(home).findViewById<TextView>(R.id.action_1_text).text.toString()
        assertTrue(date, date.startsWith(SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(Date())))

        // Another zone, hours and a half away from any whole-hour zone
        val zone = TimeZone.getTimeZone("Asia/Kolkata")
        home.activity.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", zone.id))
        home.settle()
        val shifted = clockRow(home).findViewById<TextView>(R.id.header_text_view).text.toString()
        assertTrue(shifted, times(zone).any { shifted.startsWith(it) })
    }
}
