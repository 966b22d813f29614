/*
 * Robolectric tests that open the settings screen as a user does and check what its rows change
 * elsewhere in the app. Each test takes the application's graph, runs HomeBoot, then opens
 * SettingsActivity through SettingsScreens. It walks nested screens by tapping rows by their
 * titles. Every tap settles the looper, so the next screen's rows are laid out before the next
 * lookup. The effects are read back from the stored preferences, the next started activity, the
 * latest dialog and the home controller's screen type.
 */
package dralalio.launcher.settings

import android.preference.PreferenceManager
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.settings.SettingsScreens.graph
import dralalio.launcher.settings.SettingsScreens.tap
import dralalio.launcher.settings.SettingsScreens.titles
import dralalio.launcher.ui.HomeTestSupport
import dralalio.launcher.widget.HomeBoot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.ScreenType

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /** The settings list their screens; the "Hide scrollbar" switch stores its key and the home's scrollbar hides. */
    @Test
    fun listsPreferencesAndSwitchHidesHomeScrollbar() {
        val graph = graph()
        HomeBoot()
        val activity = SettingsScreens.open().get()
        val root = titles(activity)
        // The root screen must list Features, Look and the Pro entry; a failure prints every title
        // found.
        for (title in listOf(R.string.pref_category_features, R.string.pref_category_look, R.string.purchase_pro_title)) {
            assertTrue(root.toString(), activity.getString(title) in root)
        }
        // Scrollable before the switch, so the later false can only come from the switch.
        assertTrue(graph.scrollbar.isScrollable())

        tap(activity, R.string.pref_category_look)
        tap(activity, R.string.pref_advanced)
        tap(activity, R.string.pref_hide_scrollbar)
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        // The default is false, so this holds only if the switch wrote the key.
        assertTrue(prefs.getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false))

        assertEquals(ScreenType.HOME, graph.homeController.getScreenType())
        assertFalse(graph.scrollbar.isScrollable())
    }

    /** Font (Pro, so the upgrade opens for a free user), icon pack (its chooser) and hidden apps (on the home). */
    @Test
    fun clickPreferencesOpenWhatTheirBranchSays() {
        val graph = graph()
        HomeBoot()
        val activity = SettingsScreens.open().get()
        tap(activity, R.string.pref_category_look)

        tap(activity, R.string.pref_font)
        // For a free user the Pro-only font row starts the purchase screen instead of its own.
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)

        tap(activity, R.string.pref_icon_pack)
        val chooser = HomeTestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        // With no icon pack installed, the chooser dialog shows its empty-state text.
        assertTrue(chooser.toString(), activity.getString(R.string.dialog_no_icon_pack_text) in chooser)
        ShadowDialog.getLatestDialog().dismiss()

        // Back returns from Look to the root; settling lets that run before Features is looked up.
        activity.onBackPressed()
        SettingsScreens.settle()
        tap(activity, R.string.pref_category_features)
        tap(activity, R.string.category_blacklist)
        // The hidden-apps row closes settings and hands off to home's blacklist screen.
        assertTrue(activity.isFinishing)
        assertEquals(ScreenType.BLACKLIST, graph.homeController.getScreenType())
    }
}
