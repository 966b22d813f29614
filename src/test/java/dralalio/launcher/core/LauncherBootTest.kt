/*
 * Boots HomeActivity the way Android starts the home screen and checks what a cold start leaves
 * behind. On a fresh install that is a single shared graph and the first-start screen; when
 * preferences from an older version are present, it is the migrated preference values.
 */
package dralalio.launcher.core

import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.ui.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LauncherBootTest {

    private fun startHome(): HomeActivity {
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
        val activity = Robolectric.buildActivity(HomeActivity::class.java, home).setup().get()
        // Idling the main looper runs the work posted during setup, so the checks see the finished
        // boot.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun aColdStartBuildsOneGraphAndShowsTheFirstStart() {
        val app = RuntimeEnvironment.getApplication()
        val activity = startHome()

        val graph = LauncherApplication.getOrCreateGraph(app)
        // The graph fetched through the activity is the same instance as the one fetched through
        // the application, so one graph serves the whole process.
        assertSame(graph, LauncherApplication.getOrCreateGraph(activity))
        // A fresh install has not been set up: the first start asks to begin
        assertTrue(activity.findViewById<View>(R.id.button_positive).isShown)
    }

    @Test
    fun anUpgradeFromAnOldVersionRunsItsMigrations() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // A stored version of 150 with the old limit flag set is the state the migrations start
        // from; commit writes it synchronously before the boot.
        prefs.edit().putInt("dralalio.launcher.key.VERSION_NAME", 150)
            .putBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", true).commit()

        startHome()

        // Each read's default is the opposite of the expected value (0, false, false, true), so
        // every assertion proves the migration stored that value and is not just reading an absent
        // key.
        assertEquals(373, prefs.getInt("dralalio.launcher.key.VERSION_NAME", 0))
        assertTrue(prefs.getBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", false))
        assertTrue(prefs.getBoolean("dralalio.launcher.key.NEW_YEAR_SPECIAL", false))
        assertFalse(prefs.getBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", true))
        assertFalse(prefs.contains("dralalio.launcher.key.LIMIT_MOST_USED_APPS"))
    }
}
