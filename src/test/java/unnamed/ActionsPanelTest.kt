package unnamed

import android.preference.PreferenceManager
import android.view.View
import com.android.billingclient.api.PlayStoreTestPurchases
import dralalio.launcher.R
import dralalio.launcher.savesystem.BootedHome
import dralalio.launcher.server.BackendStandIn
import dralalio.launcher.ui.HomeTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

/** Jobs: a long press on an app's tile opens its actions panel; back closes it; its edit button picks a new icon. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the list lays out its rows by their measured text
class ActionsPanelTest {

    private val backend = BackendStandIn(listOf("pro_iap", "pro_sub"))

    @After
    fun clear() {
        PlayStoreTestPurchases.clear()
        backend.close()
    }

    private fun BootedHome.openActions(label: String) {
        HomeTestSupport.longPress(row(label) ?: throw AssertionError(rows().toString()))
        settle(10)
        assertTrue(until { graph.themeManager.subAction?.action?.label == label })
    }

    @Test
    fun longPressOnAnAppOpensItsActions_andBackClosesThem() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        home.openActions("Mail")

        home.activity.onBackPressed()
        assertTrue(home.until { !home.graph.themeManager.isBusy })
        assertEquals(ScreenType.HOME, home.graph.configLoader.screenType())
    }

    /** Pro bought (owned in the store, verified by the backend), no icon pack applied. */
    @Test
    fun editButtonOpensTheCustomIconScreenWithNoIconPack() {
        backend.start()
        backend.addPurchase("token-1", "pro_iap")
        PlayStoreTestPurchases.own("pro_iap", "token-1")
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("dralalio.launcher.key.BACKEND_URL", backend.url())
            .putString("dralalio.launcher.key.BACKEND_PUBLIC_KEY", backend.publicKeyBase64())
            .commit()
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        assertTrue(home.until { home.graph.billing.state.isPro })
        home.openActions("Mail")

        home.activity.findViewById<View>(R.id.edit_view).performClick()
        assertTrue(home.until { home.graph.configLoader.screenType() == ScreenType.CUSTOM_ICON })
    }
}
