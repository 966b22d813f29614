package dralalio.launcher.icon

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.savesystem.BootedHome
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowPackageManager
import unnamed.SelectCustomIconScreen
import unnamed.label

/** Jobs: an icon pack applied gives each app the icon its appfilter names; an icon picked from a pack becomes an app's own. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the icons' pixels are compared
class IconPackTest {

    @Test
    fun appliedIconPackGivesAnAppTheIconOfItsAppfilter() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        home.install("com.example.pack/.Themes", "Red Pack")
        ShadowPackageManager.resources["com.example.pack"] = PackResources(home.context.resources,
            """<resources><item component="ComponentInfo{com.example.maps/com.example.maps.Map}" drawable="maps_red"/></resources>""",
            mapOf("maps_red" to Color.RED))
        assertNotEquals(Color.RED, home.iconCentre("Maps"))

        val apply = Robolectric.buildActivity(ApplyIconPackActivity::class.java,
            Intent().putExtra("packageName", "com.example.pack")).setup()
        home.settle(10)
        apply.get().findViewById<View>(R.id.button_positive).performClick()

        assertTrue(home.until { home.iconCentre("Maps") == Color.RED })
        assertNotEquals(Color.RED, home.iconCentre("Mail"))
    }

    @Test
    fun anIconPickedFromAPackBecomesTheAppsCustomIcon() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        home.install("com.example.pack/.Themes", "Red Pack")
        val resources = PackResources(home.context.resources,
            mapOf("drawable" to """<resources><item drawable="red"/></resources>"""), mapOf("red" to Color.RED))
        ShadowPackageManager.resources["com.example.pack"] = resources
        val mail = home.graph.saveStore.allItems.first { it.label == "Mail" }

        // the pack chosen in the details' icon chooser opens its icons
        home.graph.iconPack.setIconFromPack(mail, IconPackReader(home.context, resources, "com.example.pack"))
        home.settle(10)
        // the custom icon screen lists the pack's one icon: tap it
        fun icons(v: View): RecyclerView? {
            if (v is RecyclerView && v.isShown && v.childCount > 0) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) icons(v.getChildAt(i))?.let { return it }
            return null
        }
        assertTrue(home.graph.configLoader.activeScreen() is SelectCustomIconScreen)
        icons(home.decor)!!.getChildAt(0).performClick()

        assertTrue(home.until { home.iconCentre("Mail") == Color.RED })
    }
}
