package unnamed

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.content.pm.ResolveInfo
import android.view.View
import com.android.billingclient.api.PlayStoreTestPurchases
import dralalio.launcher.R
import dralalio.launcher.server.BackendStandIn
import dralalio.launcher.settings.SettingsScreens
import dralalio.launcher.ui.HomeActivity
import dralalio.launcher.ui.HomeTestSupport
import dralalio.launcher.ui.HomeTestSupport.homeList
import dralalio.launcher.ui.HomeTestSupport.idleUntil
import dralalio.launcher.ui.HomeTestSupport.io
import dralalio.launcher.ui.HomeTestSupport.rowOf
import dralalio.launcher.ui.HomeTestSupport.rows
import dralalio.launcher.ui.StartingLauncherApps
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Jobs of the home list's screens: the media apps chosen, the headset that shows them, the hidden apps picked, the favourites changed. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = HomeTestSupport.PHONE, shadows = [StartingLauncherApps::class])
class ScreensJobsTest {

    private val context = RuntimeEnvironment.getApplication()
    private val backend = BackendStandIn(listOf("pro_iap", "pro_sub"))

    @After
    fun clear() {
        PlayStoreTestPurchases.clear()
        backend.close()
    }

    /** The list's row that shows [label] is tapped, and the list built again. */
    private fun tap(activity: HomeActivity, label: String) {
        val list = homeList(activity)
        check(idleUntil(activity.window.decorView) { rowOf(list, label) != null }) { "no $label: ${rows(list)}" }
        rowOf(list, label)!!.performClick()
        HomeTestSupport.settle(5)
    }

    /**
     * Pro is bought and verified while no app plays music; the first start picks Mail. Then Radio, which
     * plays music (it answers CATEGORY_APP_MUSIC), is installed, and Settings > Features > Music opens the
     * media apps, where Radio is chosen and done tapped.
     */
    private fun chooseRadioAsMediaApp(): ActivityController<HomeActivity> {
        HomeTestSupport.installApps(context)
        PlayStoreTestPurchases.ownPro(context, backend)
        val home = HomeTestSupport.startWithFavorites("Mail")
        val activity = home.get()
        val graph = activity.appComponent
        assertTrue(idleUntil { graph.purchaseModel.state.isPro })

        val radio = HomeTestSupport.install(context, ComponentName("com.example.radio", "com.example.radio.RadioActivity"), "Radio")
        val player = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_APP_MUSIC)
        shadowOf(context.packageManager).addResolveInfoForIntent(player, ResolveInfo().apply { activityInfo = radio.activityInfo })
        shadowOf(context.getSystemService(LauncherApps::class.java)).notifyPackageAdded("com.example.radio")
        val settings = SettingsScreens.open().get()
        SettingsScreens.tap(settings, R.string.pref_category_features)
        SettingsScreens.tap(settings, R.string.category_music_v2)
        assertTrue(idleUntil { graph.configLoader.getScreenType() == ScreenType.MEDIA })
        tap(activity, "Radio")
        activity.findViewById<View>(R.id.toolbar_icon).performClick()
        HomeTestSupport.settle(5)
        return home
    }

    @Test
    fun mediaAppsChosenAreStored() {
        val graph = chooseRadioAsMediaApp().get().appComponent
        val radio = graph.saveStore.allItems.first { it.label == "Radio" }
        assertEquals(listOf(radio), graph.saveManager.pageManager.itemList)
        // the feed of type 1 in the database, which the next start reads
        assertTrue(idleUntil { io { graph.database.slotDao.loadAll(0) }.filter { it.index == 1 }.map { it.record.x } == listOf(radio.itemData.id) })
    }

    @Test
    fun headsetPluggedInShowsTheMediaApps() {
        val home = chooseRadioAsMediaApp()
        val activity = home.get()
        // the home button
        home.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        assertTrue(idleUntil { activity.appComponent.configLoader.getScreenType() == ScreenType.HOME })
        val list = homeList(activity)
        assertNull(rowOf(list, "Radio"))

        context.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        assertTrue(rows(list).toString(), idleUntil(activity.window.decorView) { rowOf(list, "Radio") != null })
    }

    /** Settings > Features (where the settings open once it was left there) > Hidden apps: shown on the home list. */
    private fun openHiddenApps(activity: HomeActivity) {
        val settings = SettingsScreens.open().get()
        if (settings.getString(R.string.pref_category_features) in SettingsScreens.titles(settings)) {
            SettingsScreens.tap(settings, R.string.pref_category_features)
        }
        SettingsScreens.tap(settings, R.string.category_blacklist)
        assertEquals(ScreenType.BLACKLIST, activity.appComponent.configLoader.getScreenType())
    }

    /** The hidden apps' add icon: Notes and Zoom picked and hidden; then Zoom shown again the same way. */
    @Test
    fun hiddenAppsArePickedAndShownAgain() {
        HomeTestSupport.installApps(context)
        val activity = HomeTestSupport.startWithFavorites("Mail").get()
        val graph = activity.appComponent
        val toolbarIcon = activity.findViewById<View>(R.id.toolbar_icon)
        val hidden = { graph.saveManager.sourceFeed.itemList.map { it.label.toString() } }
        openHiddenApps(activity)
        toolbarIcon.performClick()
        assertEquals(ScreenType.BLACKLIST_ADD, graph.configLoader.getScreenType())
        tap(activity, "Notes")
        tap(activity, "Zoom")
        toolbarIcon.performClick()
        assertEquals(listOf("Notes", "Zoom"), hidden())
        activity.onBackPressed()

        openHiddenApps(activity)
        val list = homeList(activity)
        assertTrue(idleUntil(activity.window.decorView) { rowOf(list, "Notes") != null && rowOf(list, "Zoom") != null })
        toolbarIcon.performClick()
        tap(activity, "Zoom")
        toolbarIcon.performClick()
        assertEquals(listOf("Notes"), hidden())
        activity.onBackPressed()
        val allApps = { graph.configLoader.allApps.items.mapNotNull { (it as? BaseScrollbarItem)?.itemInfo?.label?.toString() } }
        assertTrue(allApps().toString(), idleUntil { "Zoom" in allApps() && "Notes" !in allApps() })
        val notes = graph.saveManager.sourceFeed.itemList.single().itemData.id
        assertTrue(idleUntil { io { graph.database.slotDao.loadAll(0) }.filter { it.index == 9 }.map { it.record.x } == listOf(notes) })
        // the search lists the hidden app under its hidden results
        HomeTestSupport.openSearch(activity)
        HomeTestSupport.searchField(activity)!!.setText("no")
        val hiddenRow = "Notes | " + context.getString(R.string.search_hidden)
        assertTrue(idleUntil(activity.window.decorView) { hiddenRow in rows(homeList(activity)) })
    }

    /**
     * After the first start: a favourite's details (a long press, the panel's name) > Edit favorites,
     * the edit screen's Select favorites, Mail taken off and Notes picked, done, back: home shows them, stored.
     */
    @Test
    fun favoritesAreChangedFromTheEditScreen() {
        HomeTestSupport.installApps(context)
        val activity = HomeTestSupport.startWithFavorites("Mail", "Maps").get()
        val graph = activity.appComponent
        val app = { label: String -> graph.saveStore.allItems.first { it.label == label } }
        val details = HomeTestSupport.openDetails(activity, rowOf(homeList(activity), "Maps")!!)
        HomeTestSupport.tapTile(details, context.getString(R.string.app_options_edit_favorites))
        assertEquals(ScreenType.HOME_EDIT, graph.configLoader.getScreenType())
        tap(activity, context.getString(R.string.pref_select_favorites))
        assertEquals(ScreenType.ADD_TO_FAVORITES, graph.configLoader.getScreenType())
        tap(activity, "Mail")
        tap(activity, "Notes")
        activity.findViewById<View>(R.id.toolbar_icon).performClick()
        activity.onBackPressed()

        val list = homeList(activity)
        assertTrue(rows(list).toString(), idleUntil(activity.window.decorView) { rowOf(list, "Notes") != null && rowOf(list, "Mail") == null })
        val stored = listOf(app("Maps"), app("Notes")).map { it.itemData.id }
        assertTrue(idleUntil { io { graph.database.slotDao.loadAll(0) }.filter { it.index == 4 }.map { it.record.x } == stored })
        // a second visit lists Notes among the favourites, above Select favorites, and Mail no more
        HomeTestSupport.tapTile(HomeTestSupport.openDetails(activity, rowOf(list, "Maps")!!), context.getString(R.string.app_options_edit_favorites))
        val select = { r: List<String> -> r.indexOf(context.getString(R.string.pref_select_favorites)) }
        assertTrue(rows(list).toString(), idleUntil(activity.window.decorView) { rows(list).let { it.indexOf("Notes") in 0 until select(it) && it.indexOf("Mail") !in 0 until select(it) } })
    }
}
