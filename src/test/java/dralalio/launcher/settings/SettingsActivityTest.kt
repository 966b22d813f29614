package dralalio.launcher.settings

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.settings.SettingsScreens.graph
import dralalio.launcher.settings.SettingsScreens.tap
import dralalio.launcher.settings.SettingsScreens.titles
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.AddToFavoritesAction
import unnamed.ScreenType

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    /** The home as Android starts it, its first start's Start tapped as a user does. */
    private fun startHome() {
        val home = Robolectric.buildActivity(HomeActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().get()
        SettingsScreens.idleUntil(2) { false }
        val decor = home.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, 1080, 1920)
        decor.findViewById<View>(R.id.button_positive)?.takeIf { it.isShown }?.performClick()
        SettingsScreens.idleUntil(2) { false }
        // The first start asks for favourites: done, as its toolbar's button does
        (graph().configLoader.pageManager as? AddToFavoritesAction)?.addSelectedToFavorites()
        SettingsScreens.idleUntil(2) { false }
    }

    /** The settings list their screens; the "Hide scrollbar" switch stores its key and the home's scrollbar hides. */
    @Test
    fun listsPreferencesAndSwitchHidesHomeScrollbar() {
        val graph = graph()
        startHome()
        val activity = SettingsScreens.open().get()
        val root = titles(activity)
        for (title in listOf(R.string.pref_category_features, R.string.pref_category_look, R.string.purchase_pro_title)) {
            assertTrue(root.toString(), activity.getString(title) in root)
        }
        assertTrue(graph.scrollbar.isScrollable())

        tap(activity, R.string.pref_category_look)
        tap(activity, R.string.pref_advanced)
        tap(activity, R.string.pref_hide_scrollbar)
        val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
        assertTrue(prefs.getBoolean("dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME", false))

        assertEquals(ScreenType.HOME, graph.homeController.getScreenType())
        assertFalse(graph.scrollbar.isScrollable())
    }

    /** Font (Pro, so the upgrade opens for a free user), icon pack (its chooser) and hidden apps (on the home). */
    @Test
    fun clickPreferencesOpenWhatTheirBranchSays() {
        val graph = graph()
        startHome()
        val activity = SettingsScreens.open().get()
        tap(activity, R.string.pref_category_look)

        tap(activity, R.string.pref_font)
        assertEquals(PurchaseProActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)

        tap(activity, R.string.pref_icon_pack)
        val chooser = HomeTestSupport.texts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(chooser.toString(), activity.getString(R.string.dialog_no_icon_pack_text) in chooser)
        ShadowDialog.getLatestDialog().dismiss()

        activity.onBackPressed()
        SettingsScreens.settle()
        tap(activity, R.string.pref_category_features)
        tap(activity, R.string.category_blacklist)
        assertTrue(activity.isFinishing)
        assertEquals(ScreenType.BLACKLIST, graph.homeController.getScreenType())
    }
}
