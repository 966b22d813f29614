package dralalio.launcher.settings

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import dralalio.launcher.ui.HomeTestSupport.texts
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Test support: the booted app's graph, the settings screen as a user opens it, and its rows. */
object SettingsScreens {

    /** The graph of this test's application. */
    fun graph(): AppComponent = LauncherApplication.getAppComponent(RuntimeEnvironment.getApplication())

    fun open(): ActivityController<SettingsActivity> =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().also { settle() }

    /** Lets the main looper and background work run until [done] holds, at most [seconds]; [step] of clock a turn. */
    fun idleUntil(seconds: Int = 10, step: Long = 100, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    fun settle() {
        idleUntil(1) { false }
    }

    fun list(activity: SettingsActivity): RecyclerView = activity.findViewById<RecyclerView>(R.id.settings_recycler).also {
        it.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY))
        it.layout(0, 0, 1080, 12000)
    }

    /** The titles of the rows the settings list shows now. */
    fun titles(activity: SettingsActivity): List<String> {
        val list = list(activity)
        return (0 until list.childCount).mapNotNull { i ->
            texts(list.getChildAt(i)).firstOrNull()
        }
    }

    /** Taps the row titled [title] (a string resource) as a user would. */
    fun tap(activity: SettingsActivity, title: Int) {
        val text = activity.getString(title)
        val list = list(activity)
        val row = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { texts(it).firstOrNull() == text }
            ?: throw AssertionError("No row \"$text\" in ${titles(activity)}")
        row.performClick()
        settle()
    }
}
