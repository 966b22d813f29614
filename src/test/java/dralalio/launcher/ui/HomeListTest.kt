package dralalio.launcher.ui

import android.content.ComponentName
import android.content.Intent
import android.view.inputmethod.EditorInfo
import android.preference.PreferenceManager
import android.graphics.RectF
import dralalio.launcher.R
import dralalio.launcher.scrollbar.ScrollbarController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import unnamed.ScreenType

// The apps' rows are built with their icons, which need real bitmaps
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = HomeTestSupport.PHONE, shadows = [StartingLauncherApps::class])
class HomeListTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * A finger on home, its touches routed as Android routes them: a tap on a favourite's row starts that app, a
     * hold on a row opens its actions panel, a hold on the right edge opens all apps.
     */
    @Test
    fun fingerTapsAndHoldsOnHomeRows() {
        HomeTestSupport.installApps(app)
        val activity = HomeTestSupport.startWithFavorites("Mail", "Maps").get()
        val decor = activity.window.decorView
        val list = HomeTestSupport.homeList(activity)

        for ((label, component) in listOf("Mail" to "com.example.mail/.MailActivity", "Maps" to "com.example.maps/.MapsActivity")) {
            HomeTestSupport.touch(activity, HomeTestSupport.rowOf(list, label)!!, 60)
            assertEquals(ComponentName.unflattenFromString(component), shadowOf(app).nextStartedActivity?.component)
            assertEquals(ScreenType.HOME, activity.appComponent.configLoader.screenType())
        }

        HomeTestSupport.touch(activity, HomeTestSupport.rowOf(list, "Mail")!!, 900)
        assertTrue(HomeTestSupport.idleUntil(decor) { activity.appComponent.themeManager.isBusy })
        activity.onBackPressed()
        assertTrue(HomeTestSupport.idleUntil(decor) { !activity.appComponent.themeManager.isBusy })

        HomeTestSupport.openAllApps(activity)
    }

    /** A drag on the home screen's letter scrollbar opens all apps, sorted under their letters, at the letter. */
    @Test
    fun letterScrollbarOpensAllAppsAtTheLetter() {
        HomeTestSupport.installApps(app)
        for (c in 'A'..'Y') HomeTestSupport.install(app, ComponentName("com.example.app$c", "com.example.app$c.Main"), "$c app")
        val activity = HomeTestSupport.startWithFavorites("Camera").get()
        val decor = activity.window.decorView
        val list = HomeTestSupport.homeList(activity)
        val scrollbar = activity.scrollbarController

        // The scrollbar of home lists the letters of all apps; drag it to the "D"
        val sections = ScrollbarController::class.java.getDeclaredField("sections").apply { isAccessible = true }
        val labels = { (sections.get(scrollbar) as List<*>).map { (it as dralalio.launcher.scrollbar.SectionedItemList.SectionPosition).section.text?.toString() } }
        assertTrue(HomeTestSupport.idleUntil(decor) { "D" in labels() })
        val track = ScrollbarController::class.java.getDeclaredField("trackRect").apply { isAccessible = true }.get(scrollbar) as RectF
        val y = track.top + (labels().indexOf("D") + 0.5f) * track.height() / labels().size
        val x = track.centerX()
        HomeTestSupport.touch(activity, x, y, 500)

        assertTrue(HomeTestSupport.idleUntil(decor) { activity.appComponent.configLoader.screenType() == ScreenType.ALL })
        HomeTestSupport.idleUntil(decor, 2) { false }
        val rows = HomeTestSupport.rows(list)
        // The list shows from the apps of D on, each letter over its apps, in order
        assertEquals(listOf("D app", "E", "E app", "F", "F app"), rows.take(5))
    }

    /**
     * With the setting that a press of home searches: home press at home opens search with its field, a typed
     * query shows the matching apps and the market search (alone when nothing matches), enter opens the first, a
     * tap opens the app or the store's search, back returns home; a home press returns from all apps.
     */
    @Test
    fun searchShowsMatchesAndBackAndHomeReturnHome() {
        HomeTestSupport.installApps(app)
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("dralalio.launcher.key.HOME_SEARCH", true).apply()
        val controller = HomeTestSupport.startWithFavorites("Mail", "Maps")
        val activity = controller.get()
        val decor = activity.window.decorView
        val list = HomeTestSupport.homeList(activity)
        val manager = activity.appComponent.configLoader
        val home = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)

        Thread.sleep(unnamed.HomeSearchController.CLICK_INTERVAL + 1) // a press later than a tap's interval after home showed
        controller.newIntent(home)
        assertEquals(ScreenType.SEARCH, manager.screenType())
        val field = HomeTestSupport.searchField(activity)!!
        field.setText("ma")
        assertTrue(HomeTestSupport.idleUntil(decor) { HomeTestSupport.rowOf(list, "Maps") != null })
        // The apps whose names hold the query, the first to be opened by enter, then the market's search
        val market = app.getString(R.string.all_apps_search_market_message)
        val rows = HomeTestSupport.rows(list).filter { it.isNotEmpty() }
        assertEquals(listOf("Mail | " + app.getString(R.string.search_open_hotkey), "Maps", market), rows)
        // Enter opens the first result; a tap opens its own
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        assertEquals("com.example.mail", shadowOf(app).nextStartedActivity?.component?.packageName)
        HomeTestSupport.rowOf(list, "Maps")!!.performClick()
        assertEquals("com.example.maps", shadowOf(app).nextStartedActivity?.component?.packageName)

        field.setText("zq")
        assertTrue(HomeTestSupport.idleUntil(decor) { HomeTestSupport.rows(list).filter { it.isNotEmpty() } == listOf(market) })
        HomeTestSupport.rowOf(list, market)!!.performClick()
        assertEquals("market://search?q=zq", shadowOf(app).nextStartedActivity?.dataString)

        activity.onBackPressed()
        assertEquals(ScreenType.HOME, manager.screenType())

        manager.show(manager.allApps)
        assertEquals(ScreenType.ALL, manager.screenType())
        HomeTestSupport.idleUntil(decor, 1) { false }
        controller.newIntent(home)
        assertEquals(ScreenType.HOME, manager.screenType())
    }

    /** A query of one letter matches the names that start with it (not Camera for "M"), with no market search. */
    @Test
    fun oneLetterQueryMatchesNameStarts() {
        HomeTestSupport.installApps(app)
        val activity = HomeTestSupport.startWithFavorites("Mail").get()
        val decor = activity.window.decorView
        val list = HomeTestSupport.homeList(activity)

        HomeTestSupport.openSearch(activity)
        HomeTestSupport.searchField(activity)!!.setText("m")

        assertTrue(HomeTestSupport.idleUntil(decor) { HomeTestSupport.rowOf(list, "Music") != null })
        val rows = HomeTestSupport.rows(list).filter { it.isNotEmpty() }
        assertEquals(listOf("Mail | " + app.getString(R.string.search_open_hotkey), "Maps", "Music"), rows)
    }

    /** The search with no query suggests the apps installed in the last days, not the older ones. */
    @Test
    fun emptySearchSuggestsRecentlyInstalledApps() {
        HomeTestSupport.installApps(app)
        shadowOf(app.packageManager).getInternalMutablePackageInfo("com.example.notes").firstInstallTime = System.currentTimeMillis()
        val activity = HomeTestSupport.startWithFavorites("Mail").get()
        val decor = activity.window.decorView
        val list = HomeTestSupport.homeList(activity)

        HomeTestSupport.openSearch(activity)

        val recent = "Notes | " + app.getString(R.string.search_recently_installed)
        HomeTestSupport.idleUntil(decor) { recent in HomeTestSupport.rows(list) }
        val rows = HomeTestSupport.rows(list)
        assertTrue(rows.toString(), recent in rows && rows.none { it.startsWith("Camera") })
    }
}
