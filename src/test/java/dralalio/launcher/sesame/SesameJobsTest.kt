package dralalio.launcher.sesame

import android.content.ComponentName
import android.content.Intent
import android.content.pm.LauncherApps
import android.preference.PreferenceManager
import com.android.billingclient.api.PlayStoreTestPurchases
import dralalio.launcher.notification.BootedHome
import dralalio.launcher.server.BackendStandIn
import dralalio.launcher.ui.HomeTestSupport
import ninja.sesame.lib.bridge.v1.SesameFrontend
import ninja.sesame.lib.bridge.v1.SesameShortcut
import ninja.sesame.lib.bridge.v1.ShortcutAction
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import unnamed.SearchScreen

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SesameJobsTest {

    private val backend = BackendStandIn(listOf("pro_iap", "pro_sub"))

    @After
    fun clear() {
        PlayStoreTestPurchases.clear()
        SesameFrontend.shortcuts.clear()
        backend.close()
    }

    /** Sesame installed, Pro bought (owned in the store, verified by the backend), its permission seen. */
    @Test
    fun searchAndRecentsShowTheShortcutsOfSesame() {
        val context = RuntimeEnvironment.getApplication()
        BootedHome.install(ComponentName("com.example.mail", "com.example.mail.MailActivity"), "Mail")
        SesameFrontend.shortcuts += SesameShortcut("s1", "deepLink", "Call Anna", "com.example.phone", null, null,
            listOf(ShortcutAction("open", "Call", "tel:123#Intent;action=android.intent.action.DIAL;end")))
        PlayStoreTestPurchases.ownPro(context, backend)
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("dralalio.launcher.key.SESAME_PERMISSION_SEEN", true)
            .putBoolean("dralalio.launcher.key.HOME_SEARCH", true)
            .commit()

        val home = HomeTestSupport.startWithFavorites("Mail")
        val activity = home.get()
        val graph = activity.appComponent
        assertTrue(BootedHome.waitFor { graph.purchaseModel.state.isPro })
        // Sesame gets installed while the launcher runs
        BootedHome.install(ComponentName("ninja.sesame.app.edge", "ninja.sesame.app.edge.MainActivity"), "Sesame")
        shadowOf(context.getSystemService(LauncherApps::class.java)).notifyPackageAdded("ninja.sesame.app.edge")
        // the integration connects to Sesame once it sees it installed
        assertTrue(BootedHome.waitFor { graph.sesame.getShortcuts().isNotEmpty() })

        // the search screen (a home press at home, with the setting) with no query lists the recent shortcuts Sesame gives
        Thread.sleep(unnamed.HomeSearchController.CLICK_INTERVAL + 1) // a press later than a tap's interval after home showed
        home.newIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME))
        val search = graph.configLoader.getCurrentSection() as SearchScreen
        assertTrue(BootedHome.waitFor { labels(search).contains("Call Anna") })

        // a query finds them among Sesame's search results
        SesameFrontend.shortcuts += SesameShortcut("s2", "deepLink", "Annual report", "com.example.notes", null, null, emptyList())
        // an app's shortcut that Sesame gives without its package is listed too
        SesameFrontend.shortcuts += SesameShortcut("s3", "deepLink", "Annual plan", null, null, null, emptyList())
        HomeTestSupport.searchField(activity)!!.setText("Annual")
        assertTrue(BootedHome.waitFor { labels(search).containsAll(listOf("Annual report", "Annual plan")) })
    }

    private fun labels(search: SearchScreen) = search.items.mapNotNull {
        ((it as? unnamed.BaseScrollbarItem)?.itemInfo as? SesameShortcutItem)?.getLabel()?.toString()
    }
}
