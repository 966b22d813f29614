package unnamed

import android.content.ComponentName
import android.content.Intent
import android.os.Process
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import dralalio.launcher.R
import dralalio.launcher.savesystem.BootedHome
import dralalio.launcher.ui.HomeTestSupport
import dralalio.launcher.ui.HomeTestSupport.io
import dralalio.launcher.ui.HomeTestSupport.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * Jobs: an app's details open from its actions panel (a long press on its row, then a tap on its name), on home
 * and in all apps, and their actions do what they say.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the dialog's tiles are laid out by their measured text
@Config(qualifiers = HomeTestSupport.PHONE) // the letter scrollbar that opens all apps at the screen's edge
class DetailsDialogTest {

    private fun boot() = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps",
        "com.example.zoom/.Zoom" to "Zoom")

    /** Opens the details of the row [label] of the list shown now; gives the dialog's view. */
    private fun BootedHome.details(label: String): View =
        HomeTestSupport.openDetails(activity, row(label) ?: throw AssertionError("no $label: ${rows()}")).also { layOut() }

    private fun BootedHome.tapTile(dialog: View, title: Int) = HomeTestSupport.tapTile(dialog, context.getString(title))

    @Test
    fun renamingInTheHeaderIsStored_anEmptyNameGivesTheAppItsOwnBack() {
        val home = boot()
        val user = home.graph.userManager.userSerial(Process.myUserHandle())
        fun stored() = io { home.graph.database.historyDao.findEntity("com.example.mail", "com.example.mail.Inbox", user) }?.label
        fun rename(to: String) {
            val row = home.row("Atlas") ?: home.row("Mail")!!
            val header = HomeTestSupport.openDetails(home.activity, row).findViewById<EditText>(R.id.header_text_view)
            header.requestFocus()
            home.settle(5)
            header.setText(to)
            header.onEditorAction(EditorInfo.IME_ACTION_DONE)
            home.activity.onBackPressed()
            home.settle(10)
        }

        rename("Atlas")
        // The home row shows the new name at once
        assertTrue(home.until { stored() == "Atlas" && home.row("Atlas") != null })

        rename("")
        assertTrue(home.until { stored() == "Mail" && home.row("Mail") != null && home.row("Atlas") == null })
    }

    @Test
    fun hideFromAppListInAllAppsTakesTheAppOffTheListAndStoresIt() {
        val home = boot()
        HomeTestSupport.openAllApps(home.activity)

        home.tapTile(home.details("Maps"), R.string.app_options_app_list_blacklist_add)

        val maps = home.graph.saveStore.allItems.first { it.label == "Maps" }
        assertTrue(home.until { io { home.graph.database.slotDao.loadAll(0) }.any { it.index == 9 && it.record.x == maps.itemData.id } })
        // All apps, still shown, lists the others only
        assertTrue(home.until { home.row("Maps") == null && home.row("Zoom") != null })
    }

    @Test
    fun favouriteAddedInAllApps_andOneRemovedOnHome() {
        val home = boot()
        HomeTestSupport.openAllApps(home.activity)

        home.tapTile(home.details("Zoom"), R.string.app_options_favorite)
        // Zoom's details, opened again, offer to take it off the favourites
        assertTrue(home.context.getString(R.string.app_options_remove_from_favorites) in texts(home.details("Zoom")))
        home.activity.onBackPressed()

        home.pressHome()
        assertTrue(home.until { home.row("Zoom") != null })
        home.tapTile(home.details("Mail"), R.string.app_options_remove_from_favorites)
        assertTrue(home.until { home.row("Mail") == null })
    }

    @Test
    @Config(shadows = [RecordingLauncherApps::class])
    fun uninstallAndInfoStartTheSystemsScreens() {
        val home = boot()

        home.tapTile(home.details("Mail"), R.string.uninstall_drop_target_label)
        val started = shadowOf(home.context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, started.action)
        assertEquals("package:com.example.mail", started.dataString)

        home.details("Mail").findViewById<View>(R.id.info_button).performClick()
        assertEquals(listOf(ComponentName("com.example.mail", "com.example.mail.Inbox")), RecordingLauncherApps.appDetailsStarted)
    }
}
