/*
 * Drives two icon-pack jobs through a booted home with Mail and Maps installed, checking the
 * colour at the centre of each app's icon. One test applies a pack through ApplyIconPackActivity
 * and waits for only the app its appfilter maps to turn red. The other opens an app's details,
 * picks the pack in the icon chooser, then picks its single icon on the custom icon screen. Packs
 * are faked by installing a package and registering PackResources for it, whose drawables are
 * plain coloured squares.
 */
package dralalio.launcher.icon

import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.savesystem.BootedHome
import dralalio.launcher.ui.HomeTestSupport
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPackageManager
import unnamed.SelectCustomIconScreen

/** Jobs: an icon pack applied gives each app the icon its appfilter names; an icon picked from a pack becomes an app's own. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the icons' pixels are compared
class IconPackTest {

    @Test
    fun appliedIconPackGivesAnAppTheIconOfItsAppfilter() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        home.install("com.example.pack/.Themes", "Red Pack")
        // The appfilter maps only Maps, to the red drawable maps_red; Mail has no entry.
        ShadowPackageManager.resources["com.example.pack"] = PackResources(home.context.resources,
            """<resources><item component="ComponentInfo{com.example.maps/com.example.maps.Map}" drawable="maps_red"/></resources>""",
            mapOf("maps_red" to Color.RED))
        // This is checked first, so a later red can only come from the applied pack.
        assertNotEquals(Color.RED, home.iconCentre("Maps"))

        val apply = Robolectric.buildActivity(ApplyIconPackActivity::class.java,
            Intent().putExtra("packageName", "com.example.pack")).setup()
        // The home is settled before the tap so the applying activity's setup work has run.
        home.settle(10)
        apply.get().findViewById<View>(R.id.button_positive).performClick()

        assertTrue(home.until { home.iconCentre("Maps") == Color.RED })
        // Mail keeps its own icon, since the appfilter names no drawable for it.
        assertNotEquals(Color.RED, home.iconCentre("Mail"))
    }

    @Test
    fun anIconPickedFromAPackBecomesTheAppsCustomIcon() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        val pack = home.install("com.example.pack/.Themes", "Red Pack")
        // the pack answers the icon packs' intent, as a pack's manifest declares
        shadowOf(home.context.packageManager).addResolveInfoForIntent(Intent(
            home.context.resources.getStringArray(R.array.icon_pack_launchers)[0]), ResolveInfo().apply { activityInfo = pack.activityInfo })
        // The pack's drawable list holds one icon, "red".
        ShadowPackageManager.resources["com.example.pack"] = PackResources(home.context.resources,
            mapOf("drawable" to """<resources><item drawable="red"/></resources>"""), mapOf("red" to Color.RED))

        // Mail's details, a tap on its icon: the icon chooser lists the packs; tap the pack
        HomeTestSupport.openDetails(home.activity, home.row("Mail")!!).findViewById<View>(R.id.icon_image_view).performClick()
        home.settle(10)
        // The chooser is the dialog opened last; laying out its decor gives its rows children to
        // search.
        val chooser = ShadowDialog.getLatestDialog().window!!.decorView.also { HomeTestSupport.layOut(it) }
        var choice = HomeTestSupport.viewWithText(chooser, "Red Pack")!!
        // The label's ancestors are climbed to the row that is a direct child of a RecyclerView,
        // the view that takes the click; a label with no such ancestor ends in a failed cast.
        while (choice.parent !is RecyclerView) choice = choice.parent as View
        choice.performClick()
        home.settle(10)
        // the custom icon screen lists the pack's one icon: tap it
        fun icons(v: View): RecyclerView? {
            // The search is depth-first and the first RecyclerView that is shown and has children
            // wins; a shown but empty one is passed over and its own children are searched.
            if (v is RecyclerView && v.isShown && v.childCount > 0) return v
            if (v is ViewGroup) for (i in 0 until v.childCount) icons(v.getChildAt(i))?.let { return it }
            return null
        }
        // The tap on the pack has opened SelectCustomIconScreen, whose list holds the pack's one
        // icon at child 0.
        assertTrue(home.graph.configLoader.activeScreen() is SelectCustomIconScreen)
        icons(home.decor)!!.getChildAt(0).performClick()

        assertTrue(home.until { home.iconCentre("Mail") == Color.RED })
    }
}
