package unnamed

import android.content.Intent
import android.graphics.Color
import android.view.View
import com.android.billingclient.api.PlayStoreTestPurchases
import dralalio.launcher.R
import dralalio.launcher.icon.ApplyIconPackActivity
import dralalio.launcher.icon.PackResources
import dralalio.launcher.savesystem.BootedHome
import dralalio.launcher.server.BackendStandIn
import dralalio.launcher.ui.HomeTestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPackageManager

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

    /**
     * Pro bought, an icon pack applied: the edit button opens the custom icon screen, whose search icon shows the
     * field; a query lists the pack's matching icons, and the one tapped becomes the app's icon.
     */
    @Test
    fun editButtonPicksAnIconOfThePackBySearch() {
        PlayStoreTestPurchases.ownPro(RuntimeEnvironment.getApplication(), backend)
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        home.install("com.example.pack/.Themes", "Red Pack")
        ShadowPackageManager.resources["com.example.pack"] = PackResources(home.context.resources,
            mapOf("drawable" to """<resources><item drawable="red"/><item drawable="blue"/></resources>"""), mapOf("red" to Color.RED, "blue" to Color.BLUE))
        Robolectric.buildActivity(ApplyIconPackActivity::class.java, Intent().putExtra("packageName", "com.example.pack")).setup()
            .get().findViewById<View>(R.id.button_positive).performClick()
        assertTrue(home.until { home.graph.billing.state.isPro })
        home.openActions("Mail")
        home.activity.findViewById<View>(R.id.edit_view).performClick()
        assertTrue(home.until { home.graph.configLoader.screenType() == ScreenType.CUSTOM_ICON && home.row("Red") != null })

        home.activity.findViewById<View>(R.id.toolbar_icon).performClick()
        HomeTestSupport.searchField(home.activity)!!.setText("bl")
        assertTrue(home.rows().toString(), home.until { home.rows().filter { it.isNotEmpty() } == listOf("Blue") })
        home.row("Blue")!!.performClick()
        assertTrue(home.until { home.iconCentre("Mail") == Color.BLUE })
    }
}
