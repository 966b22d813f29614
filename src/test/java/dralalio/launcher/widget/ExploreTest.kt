package dralalio.launcher.widget

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ClockItem

@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    @Test
    fun a() {
        val home = HomeBoot()
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61))
        println("CLOCK " + home.texts(home.bindRow(ClockItem::class.java)!!.itemView))
        home.activity.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Kolkata"))
        home.settle()
        println("CLOCK2 " + home.texts(home.bindRow(ClockItem::class.java)!!.itemView))
        home.graph.preferences.edit().putBoolean("dralalio.launcher.key.SHOW_BATTERY", true).commit()
        home.settle()
        home.activity.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100))
        home.settle()
        println("CLOCK3 " + home.texts(home.bindRow(ClockItem::class.java)!!.itemView))
    }
}
