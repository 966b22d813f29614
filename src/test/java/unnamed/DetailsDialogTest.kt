package unnamed

import android.content.ComponentName
import android.content.Intent
import android.graphics.Point
import android.os.Process
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.savesystem.BootedHome
import dralalio.launcher.ui.HomeTestSupport.io
import dralalio.launcher.ui.HomeTestSupport.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Jobs: an app's details dialog opens with its actions, and its actions do what they say. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the dialog's tiles are laid out by their measured text
class DetailsDialogTest {

    private fun BootedHome.app(label: String) = graph.saveStore.allItems.first { it.label == label }

    /** Opens the details of the app [label] through the dialog host, as the app list does; gives the dialog's view. */
    private fun BootedHome.openDetails(label: String): View {
        graph.gestures.post(DetailsModel(graph, app(label), ScreenType.ALL, Point(540, 960)))
        settle(10)
        layOut()
        return (graph.gestures.shown as DetailsDialog).rootView()
    }

    private fun View.findText(text: CharSequence): TextView? {
        if (this is TextView && this.text.toString() == text.toString() && isShown) return this
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).findText(text)?.let { return it }
        return null
    }

    /** Taps the tile of the details dialog whose title is [title]. */
    private fun BootedHome.tapTile(dialog: View, title: Int) {
        var view: View = dialog.findText(context.getText(title)) ?: throw AssertionError("no tile ${context.getText(title)}: ${texts(dialog)}")
        while (view.parent !is RecyclerView) view = view.parent as View
        view.performClick()
        settle(10)
    }

    @Test
    fun hideFromAppListTakesTheAppOffTheListAndStoresIt() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        val dialog = home.openDetails("Maps")
        assertTrue(texts(dialog).toString(), "Uninstall" in texts(dialog))

        home.tapTile(dialog, R.string.app_options_app_list_blacklist_add)

        val maps = home.app("Maps")
        assertFalse(maps in home.graph.saveManager.sourceFeed.getEntries())
        assertTrue(home.until { io { home.graph.database.slotDao.loadAll(0) }.any { it.index == 9 && it.record.x == maps.itemData.id } })
    }

    @Test
    fun uninstallStartsTheSystemUninstall() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        val dialog = home.openDetails("Maps")

        home.tapTile(dialog, R.string.uninstall_drop_target_label)

        val started = shadowOf(home.context as android.app.Application).nextStartedActivity
        assertEquals(Intent.ACTION_DELETE, started.action)
        assertEquals("package:com.example.maps", started.dataString)
    }

    @Test
    @Config(shadows = [RecordingLauncherApps::class])
    fun infoButtonOpensTheSystemsAppInfo() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        val dialog = home.openDetails("Maps")

        dialog.findViewById<View>(R.id.info_button).performClick()

        assertEquals(listOf(ComponentName("com.example.maps", "com.example.maps.Map")), RecordingLauncherApps.appDetailsStarted)
    }

    @Test
    fun renamingInTheHeaderStoresTheNewLabel() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        val dialog = home.openDetails("Maps")
        val header = dialog.findViewById<EditText>(R.id.header_text_view)

        header.requestFocus()
        home.settle(5)
        header.setText("Atlas")
        header.onEditorAction(EditorInfo.IME_ACTION_DONE)
        home.graph.gestures.dismiss()
        home.settle(10)

        val user = home.graph.dispatchers.userSerial(Process.myUserHandle())
        assertTrue(home.until { io { home.graph.database.historyDao.findEntity("com.example.maps", "com.example.maps.Map", user) }?.label == "Atlas" })
        assertTrue(home.until { home.graph.saveStore.allItems.any { it.label == "Atlas" } })
    }
}
