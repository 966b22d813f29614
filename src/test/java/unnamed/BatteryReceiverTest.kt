/*
 * Checks, under Robolectric, that the clock row shows a battery percentage only while the
 * SHOW_BATTERY preference is true, and that the shown value tracks sticky ACTION_BATTERY_CHANGED
 * broadcasts as level over scale. After each broadcast or preference commit, settle() runs before
 * the row's text is read.
 */
package unnamed

import android.content.Intent
import android.os.BatteryManager
import android.widget.TextView
import dralalio.launcher.R
import dralalio.launcher.widget.HomeBoot
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BatteryReceiverTest {

    /**
     * The !! fails the test outright if no ClockItem row is shown.
     */
    private fun clockLine(home: HomeBoot) =
        home.row(ClockItem::class.java)!!.itemView.findViewById<TextView>(R.id.action_1_text).text.toString()

    private fun battery(level: Int, scale: Int) =
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)

    @Test
    fun shownBatteryLevelFollowsTheBatteryBroadcast() {
        val home = HomeBoot()
        home.activity.sendStickyBroadcast(battery(42, 100))
        home.settle()
        assertFalse(clockLine(home), clockLine(home).contains("%"))

        // Turned on in the settings, the level shows; it follows the next change (as a share of the scale)
        home.graph.preferences.edit().putBoolean("dralalio.launcher.key.SHOW_BATTERY", true).commit()
        home.settle()
        // The value sent before the setting was on, 42 of 100, appears once it is turned on.
        assertTrue(clockLine(home), clockLine(home).endsWith("  42%"))
        home.activity.sendStickyBroadcast(battery(37, 50))
        home.settle()
        // 37 over a scale of 50 gives 74, so the value is a share of the scale, not the raw level.
        assertTrue(clockLine(home), clockLine(home).endsWith("  74%"))

        home.graph.preferences.edit().putBoolean("dralalio.launcher.key.SHOW_BATTERY", false).commit()
        home.settle()
        assertFalse(clockLine(home), clockLine(home).contains("%"))
    }
}
