package unnamed

import android.view.inputmethod.EditorInfo
import dralalio.launcher.savesystem.BootedHome
import dralalio.launcher.ui.HomeTestSupport
import dralalio.launcher.ui.HomeTestSupport.io
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Job: opening an app from the list (the search) opens it and its launch is stored in the usage log (the Oc table). */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the list lays out its rows by their measured text
class LaunchUsageTest {

    @Test
    fun openingAnAppFromTheSearchLogsItsLaunch() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        val maps = home.graph.saveStore.allItems.first { it.label == "Maps" }
        home.graph.configLoader.showSearch()
        val field = HomeTestSupport.searchField(home.activity)!!
        field.setText("maps")
        home.settle(10)

        assertTrue(home.rows().toString(), home.row("Maps") != null)
        // Enter in the search field opens the first result
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        home.settle(10)

        assertTrue(home.until {
            io { home.graph.database.saveHelper.query(0, Long.MAX_VALUE) }.any { it.record == maps.itemData }
        })
    }
}
