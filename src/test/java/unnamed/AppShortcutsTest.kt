package unnamed

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.ui.HomeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Jobs: the shortcuts apps give the launcher (LauncherApps' callbacks, as Android sends them) reach the launcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the list lays out its rows by their measured text
@Config(qualifiers = HomeTestSupport.PHONE, shadows = [RecordingLauncherApps::class])
class AppShortcutsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val launcherApps = app.getSystemService(LauncherApps::class.java)

    /** A shortcut of the app [pkg] as the app publishes it. */
    private fun shortcut(pkg: String, id: String, label: String, activity: String): ShortcutInfo =
        ShortcutInfo.Builder(app.createPackageContext(pkg, 0), id).setShortLabel(label).setLongLabel(label)
            .setActivity(ComponentName(pkg, activity)).setIntent(Intent(Intent.ACTION_VIEW).setPackage(pkg)).build()

    private fun viewOf(root: View, text: String): View? {
        if (HomeTestSupport.texts(root).firstOrNull() == text && root.hasOnClickListeners()) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) viewOf(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** An app's dynamic shortcuts show in its actions panel; a tap starts one; one its app drops leaves the panel. */
    @Test
    fun appShortcutsShowInTheActionsPanel() {
        HomeTestSupport.installApps(app)
        val activity = HomeTestSupport.startWithFavorites("Notes").get()
        val decor = activity.window.decorView
        val list = HomeTestSupport.homeList(activity)
        val shadow = shadowOf(launcherApps) as RecordingLauncherApps
        shadow.addDynamicShortcut(shortcut("com.example.notes", "new", "New note", "com.example.notes.NotesActivity"))
        shadow.addDynamicShortcut(shortcut("com.example.notes", "list", "Shopping list", "com.example.notes.NotesActivity"))
        HomeTestSupport.idleUntil(decor, 3) { false }

        val longPress = { HomeTestSupport.rowOf(list, "Notes")!!.let { row -> (viewOf(row, "Notes") ?: row).performLongClick() } }
        longPress()
        assertTrue(HomeTestSupport.idleUntil(decor) { viewOf(decor, "Shopping list") != null })
        viewOf(decor, "New note")!!.performClick()
        assertEquals(listOf("com.example.notes/new"), RecordingLauncherApps.shortcutsStarted)

        // A tap beside the panel closes it
        val dismiss = decor.findViewById<View>(dralalio.launcher.R.id.dismiss_view)
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) dismiss.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5f, 5f, 0))
        shadow.removeShortcut("com.example.notes", "list")
        HomeTestSupport.idleUntil(decor, 3) { false }
        longPress()
        assertTrue(HomeTestSupport.idleUntil(decor) { viewOf(decor, "New note") != null })
        assertEquals(null, viewOf(decor, "Shopping list"))
    }
}
