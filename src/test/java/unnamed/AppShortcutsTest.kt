/*
 * Robolectric tests feed app shortcuts to the launcher through RecordingLauncherApps, the
 * LauncherApps shadow named in @Config, and check what the home screen then shows. Each test first
 * installs the sample apps with HomeTestSupport and starts home with Notes as a favourite, and
 * only then touches shortcuts. shortcut builds ShortcutInfo objects as an app would. viewOf finds
 * clickable views by their text. Pinning goes through AddItemActivity with a PinItemRequest whose
 * system side is a dynamic proxy built in pinAndFind.
 */
package unnamed

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ShortcutInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import dralalio.launcher.settings.SettingsScreens
import dralalio.launcher.ui.AddItemActivity
import java.lang.reflect.Proxy
import dralalio.launcher.ui.HomeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.util.ReflectionHelpers

/** Jobs: the shortcuts apps give the launcher (LauncherApps' callbacks, as Android sends them) reach the launcher. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the list lays out its rows by their measured text
@Config(qualifiers = HomeTestSupport.PHONE, shadows = [RecordingLauncherApps::class])
class AppShortcutsTest {

    /**
     * The application is shared by every helper here; its LauncherApps service is the one the
     * shadow replaces.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val launcherApps = app.getSystemService(LauncherApps::class.java)

    /** A shortcut of the app [pkg] as the app publishes it. */
    private fun shortcut(pkg: String, id: String, label: String, activity: String, long: Boolean = true): ShortcutInfo =
        ShortcutInfo.Builder(app.createPackageContext(pkg, 0), id).setShortLabel(label).apply { if (long) setLongLabel(label) }
            .setActivity(ComponentName(pkg, activity)).setIntent(Intent(Intent.ACTION_VIEW).setPackage(pkg)).build()

    /**
     * This is a depth-first search that checks each parent before its children, so the outermost
     * match wins. A view matches only if its first text equals text and it has a click listener.
     * Clickable containers are returned rather than bare labels.
     */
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
        // The condition never holds, so the loop runs the full 3 s and lets the launcher take in
        // the added shortcuts; the false result is ignored.
        HomeTestSupport.idleUntil(decor, 3) { false }

        // A lambda, so the row is looked up afresh on each press after the list has rebuilt. It
        // presses the Notes label when one is clickable, otherwise the whole row.
        val longPress = { HomeTestSupport.rowOf(list, "Notes")!!.let { row -> (viewOf(row, "Notes") ?: row).performLongClick() } }
        longPress()
        assertTrue(HomeTestSupport.idleUntil(decor) { viewOf(decor, "Shopping list") != null })
        viewOf(decor, "New note")!!.performClick()
        // The shadow records each started shortcut as package/id.
        assertEquals(listOf("com.example.notes/new"), RecordingLauncherApps.shortcutsStarted)

        // A tap beside the panel closes it
        val dismiss = decor.findViewById<View>(dralalio.launcher.R.id.dismiss_view)
        // Down and up share one event time and land at 5, 5, inside the dismiss view's top-left
        // corner.
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) dismiss.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5f, 5f, 0))
        shadow.removeShortcut("com.example.notes", "list")
        // The same full 3 s wait as above, so the removal reaches the launcher before the panel is
        // opened again.
        HomeTestSupport.idleUntil(decor, 3) { false }
        longPress()
        assertTrue(HomeTestSupport.idleUntil(decor) { viewOf(decor, "New note") != null })
        assertEquals(null, viewOf(decor, "Shopping list"))
    }

    /** A shortcut pinned through the add-item dialog (Android then reports it pinned) is stored and found in search. */
    @Test
    fun pinnedShortcutIsStoredAndFoundInSearch() = pinAndFind(true)

    /** So is one with only a short label. */
    @Test
    fun pinnedShortcutWithoutLongLabelIsStoredAndFoundInSearch() = pinAndFind(false)

    /**
     * Both pin tests share this body and differ only in whether the shortcut has a long label.
     */
    private fun pinAndFind(long: Boolean) {
        HomeTestSupport.installApps(app)
        val activity = HomeTestSupport.startWithFavorites("Notes").get()
        val decor = activity.window.decorView
        val compose = shortcut("com.example.mail", "compose", "Compose", "com.example.mail.MailActivity", long)
        // IPinItemRequest is a hidden interface, so it is loaded by name. The proxy answers
        // isValid, getShortcutInfo and accept, and returns null for any other call.
        val inner = Class.forName("android.content.pm.IPinItemRequest")
        val proxy = Proxy.newProxyInstance(inner.classLoader, arrayOf(inner)) { _, method, _ ->
            when (method.name) {
                "isValid" -> true
                "getShortcutInfo" -> compose
                "accept" -> {
                    // addFlags is not public, so reflection sets a flag on the shortcut. It is
                    // then republished through the shadow, so the launcher's shortcut query finds
                    // it.
                    ReflectionHelpers.callInstanceMethod<Unit>(compose, "addFlags", ReflectionHelpers.ClassParameter.from(Int::class.javaPrimitiveType, 2))
                    (shadowOf(launcherApps) as RecordingLauncherApps).addDynamicShortcut(compose)
                    true
                }
                else -> null
            }
        }
        // PinItemRequest has no public constructor; reflection wraps the proxy as a shortcut
        // request.
        val request = LauncherApps.PinItemRequest::class.java.getDeclaredConstructor(inner, Int::class.javaPrimitiveType)
            .apply { isAccessible = true }.newInstance(proxy, LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT)
        val confirm = Robolectric.buildActivity(AddItemActivity::class.java,
            Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, request)).setup().get()

        confirm.findViewById<View>(dralalio.launcher.R.id.button_positive).performClick()
        // The confirm screen finishes once its positive button is tapped.
        assertTrue(confirm.isFinishing)
        HomeTestSupport.idleUntil(decor, 3) { false }

        // Typed into the search field
        HomeTestSupport.openSearch(activity)
        // The query is lower case while the label is "Compose".
        HomeTestSupport.searchField(activity)!!.setText("compose")
        val list = HomeTestSupport.homeList(activity)
        assertTrue(HomeTestSupport.idleUntil(decor) { HomeTestSupport.rowOf(list, "Compose") != null })
    }

    /** Settings' Add shortcut screen lists the apps' shortcut configuration activities under their apps. */
    @Test
    fun addShortcutScreenListsShortcutConfigActivities() {
        HomeTestSupport.installApps(app)
        val activity = HomeTestSupport.startWithFavorites("Notes").get()
        val user = android.os.Process.myUserHandle()
        // Maps' only launcher activity is registered as a shortcut configuration activity;
        // single() fails if Maps has none or more than one.
        shadowOf(launcherApps).addShortcutConfigActivity(user, launcherApps.getActivityList("com.example.maps", user).single())

        val settings = SettingsScreens.open().get()
        SettingsScreens.tap(settings, dralalio.launcher.R.string.pref_category_features)
        SettingsScreens.tap(settings, dralalio.launcher.R.string.pref_add_shortcut)

        val list = HomeTestSupport.homeList(activity)
        // The wait ends once two rows read "Maps".
        assertTrue(HomeTestSupport.idleUntil(activity.window.decorView) { HomeTestSupport.rows(list).count { it == "Maps" } == 2 })
        // The non-empty row texts in order: a row reading "M", then the two "Maps" rows.
        assertEquals(listOf("M", "Maps", "Maps"), HomeTestSupport.rows(list).filter { it.isNotEmpty() })
    }
}
