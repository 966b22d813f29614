package unnamed

import android.os.Process
import dralalio.launcher.savesystem.BootedHome
import dralalio.launcher.ui.HomeTestSupport.io
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The rules the package tasks keep: what an update carries over and drops, and the check of apps changed while away. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the tasks draw the apps' icons to store them
class PackageTasksTest {

    private fun BootedHome.stored(packageName: String, className: String) = io {
        graph.database.historyDao.findEntity(packageName, className, graph.userManager.userSerial(Process.myUserHandle()))
    }

    @Test
    fun anUpdateKeepsACustomNameAndDropsAVanishedActivity() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        home.install("com.example.maps/.Nav", "Nav")
        home.launcherApps.notifyPackageAdded("com.example.maps")
        assertTrue(home.until { home.graph.saveStore.allItems.any { it.label == "Nav" } }) // the task is done
        RenameItemInfoTask(home.graph, home.graph.saveStore.allItems.first { it.label == "Maps" }, "Atlas")
        assertTrue(home.until { home.stored("com.example.maps", "com.example.maps.Map")?.label == "Atlas" })

        // the update brings a new label for Map and drops Nav
        home.uninstall("com.example.maps")
        home.install("com.example.maps/.Map", "Maps 2")
        home.graph.saveSystem.onPackageChanged("com.example.maps", Process.myUserHandle())

        assertTrue(home.until { home.stored("com.example.maps", "com.example.maps.Nav") == null })
        assertEquals("Atlas", home.stored("com.example.maps", "com.example.maps.Map")!!.label)
        assertTrue(home.until { home.graph.saveStore.allItems.none { it.label == "Nav" } })
    }

    @Test
    fun theBootCheckFindsAppsInstalledAndRemovedWhileAway() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail", "com.example.maps/.Map" to "Maps")
        // no package events: the launcher was not running
        home.install("com.example.notes/.Notes", "Notes")
        home.uninstall("com.example.maps")

        home.graph.saveStore.save() // what a boot after the first start runs

        assertTrue(home.until { home.stored("com.example.notes", "com.example.notes.Notes")?.label == "Notes" })
        assertTrue(home.until { home.stored("com.example.maps", "com.example.maps.Map") == null })
        assertTrue(home.until { home.graph.saveStore.allItems.any { it.label == "Notes" } })
    }
}
