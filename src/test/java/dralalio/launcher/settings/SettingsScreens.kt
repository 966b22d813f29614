package dralalio.launcher.settings

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.core.LauncherApplication
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Test support: the booted app's graph, the settings screen as a user opens it, and its rows. */
object SettingsScreens {

    /**
     * The graph of this test's application. An earlier test in this sandbox dropped its graph in the
     * application's onTerminate: let this test's application build its own (a process starts with the flag false).
     */
    fun graph(): AppComponent {
        if (LauncherApplication.graphFactory == null) LauncherApplication.initialized = false
        return LauncherApplication.getAppComponent(RuntimeEnvironment.getApplication())
    }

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

    fun texts(view: View, out: MutableList<String> = ArrayList()): List<String> {
        if (view.visibility != View.VISIBLE) return out
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }
}
