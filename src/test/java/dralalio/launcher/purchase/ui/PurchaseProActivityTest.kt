package dralalio.launcher.purchase.ui

import android.preference.PreferenceManager
import android.view.View
import com.android.billingclient.api.PlayStoreTestPurchases
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.server.BackendStandIn
import dralalio.launcher.settings.SettingsScreens
import dralalio.launcher.settings.SettingsScreens.idleUntil
import dralalio.launcher.ui.HomeTestSupport.texts
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PurchaseProActivityTest {

    private lateinit var graph: AppComponent
    private val backend = BackendStandIn(listOf("pro_iap", "pro_sub"))
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Before
    fun boot() {
        graph = SettingsScreens.graph()
    }

    @After
    fun clear() {
        PlayStoreTestPurchases.clear()
        backend.close()
    }

    /** The settings point the app at the backend stand-in on this machine; the store owns [sku]. */
    private fun ownedAndBackend(sku: String, token: String) {
        backend.start()
        prefs.edit()
            .putString("dralalio.launcher.key.BACKEND_URL", backend.url())
            .putString("dralalio.launcher.key.BACKEND_PUBLIC_KEY", backend.publicKeyBase64())
            .commit()
        PlayStoreTestPurchases.own(sku, token)
    }

    private fun screenTexts(activity: PurchaseProActivity) = texts(activity.window.decorView)

    /** Taps "Show battery" (a Pro switch) in Features > Home widget; the activity the settings started, if any. */
    private fun toggleShowBattery(): String? {
        val settings = SettingsScreens.open().get()
        SettingsScreens.tap(settings, R.string.pref_category_features)
        SettingsScreens.tap(settings, R.string.pref_category_home_widget)
        SettingsScreens.tap(settings, R.string.pref_show_battery)
        return shadowOf(settings).nextStartedActivity?.component?.className
    }

    /** The unpaid store: the sheet offers Pro; buying goes to the store only past the version check, which stops it. */
    @Test
    fun unpaidStoreOffersProAndBuyingStopsAtVersionCheck() {
        val activity = Robolectric.buildActivity(PurchaseProActivity::class.java).setup().get()
        val buy = activity.getString(R.string.purchase_buy_pro)
        assertTrue(idleUntil { buy in screenTexts(activity) })
        assertTrue(graph.purchaseModel.isReady)
        assertFalse(graph.purchaseModel.state.isPro)

        activity.findViewById<View>(R.id.button_primary).performClick()
        idleUntil(1) { false }
        val dialog = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        val title = activity.getString(R.string.update_prompt_title, activity.getString(R.string.app_name_untranslated))
        assertTrue(dialog.toString(), title in dialog)
        assertFalse(graph.purchaseModel.state.isPro)
    }

    /** A purchase the store owns, verified by the backend's token: Pro, the unlocked screen and a Pro switch. */
    @Test
    fun ownedPurchaseVerifiedByBackendUnlocksPro() {
        ownedAndBackend("pro_iap", "token-1")
        backend.addPurchase("token-1", "pro_iap")
        val activity = Robolectric.buildActivity(PurchaseProActivity::class.java).setup().get()

        assertTrue(idleUntil { graph.purchaseModel.state.isPro })
        assertTrue("POST /api/login" in backend.requests)
        // Stored as owned, with the backend's token, acknowledged to the store
        assertEquals(1 or 2 or 4, graph.purchaseModel.state.purchases.single().flags)
        val since = activity.getString(R.string.purchase_pro_date, "").trim()
        assertTrue(idleUntil(3) { screenTexts(activity).any { it.startsWith(since) } })

        assertNull(toggleShowBattery())
        assertTrue(prefs.getBoolean("dralalio.launcher.key.SHOW_BATTERY", false))
    }

    /** The backend gives no token for a purchase it does not know: free, the failed sheet, Pro switches locked. */
    @Test
    fun refusedPurchaseTokenStaysFree() {
        ownedAndBackend("pro_iap", "token-unknown")
        val activity = Robolectric.buildActivity(PurchaseProActivity::class.java).setup().get()

        assertTrue(idleUntil(20, step = 2000) { graph.purchaseModel.isVerificationFailed })
        assertFalse(graph.purchaseModel.state.isPro)
        val failed = activity.getString(R.string.purchase_failed)
        assertTrue(idleUntil(3) { failed in screenTexts(activity) })

        assertEquals(PurchaseProActivity::class.java.name, toggleShowBattery())
        assertFalse(prefs.getBoolean("dralalio.launcher.key.SHOW_BATTERY", false))
    }
}
