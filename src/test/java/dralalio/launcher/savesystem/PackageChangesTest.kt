package dralalio.launcher.savesystem

import android.content.ComponentName
import android.os.Process
import android.os.UserHandle
import android.os.UserManager
import dralalio.launcher.ui.HomeTestSupport
import dralalio.launcher.ui.HomeTestSupport.io
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowUserManager
import org.robolectric.annotation.GraphicsMode

/** Jobs: an app installed, updated or removed after boot reaches the App table and the app list. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the home list lays out its rows by their measured text
class PackageChangesTest {

    /** The rows the search shows for [query], as the user types it. */
    private fun BootedHome.search(query: String): List<String> {
        pressHome()
        HomeTestSupport.openSearch(activity)
        HomeTestSupport.searchField(activity)!!.setText(query)
        settle(10)
        return rows().map { it.substringBefore(" | ") }
    }

    @Test
    fun installedUpdatedAndRemovedAppsFollowThePackageEvents() {
        val home = BootedHome("com.example.mail/.Inbox" to "Mail")
        val dao = home.graph.database.historyDao
        val user = home.graph.userManager.userSerial(Process.myUserHandle())
        assertTrue(home.rows().toString(), home.until { "Mail" in home.rows() })

        // installed: LauncherApps tells the launcher of the new package
        home.install("com.example.maps/.Map", "Maps")
        home.launcherApps.notifyPackageAdded("com.example.maps")
        assertTrue(home.until { io { dao.findEntity("com.example.maps", "com.example.maps.Map", user) }?.label == "Maps" })
        assertTrue(home.search("maps").toString(), home.until { "Maps" in home.search("maps") })

        // updated: the package changes, with a new label
        home.uninstall("com.example.maps")
        home.install("com.example.maps/.Map", "Atlas")
        home.graph.saveSystem.onPackageChanged("com.example.maps", Process.myUserHandle())
        assertTrue(home.until { io { dao.findEntity("com.example.maps", "com.example.maps.Map", user) }?.label == "Atlas" })
        assertTrue(home.search("atlas").toString(), home.until { "Atlas" in home.search("atlas") })

        // removed
        home.uninstall("com.example.maps")
        home.launcherApps.notifyPackageRemoved("com.example.maps")
        assertTrue(home.until { io { dao.findEntity("com.example.maps", "com.example.maps.Map", user) } == null })
        assertTrue(home.search("atlas").toString(), home.until { "Atlas" !in home.search("atlas") })
        assertTrue("Mail" in home.search("mail"))
    }

    @Test
    fun appsOfAWorkProfileAreStoredAsSuspendedOnlyWhileTheProfileIsPaused() {
        val context = RuntimeEnvironment.getApplication()
        val userManager = context.getSystemService(UserManager::class.java)
        val work = UserHandle.of(10)
        shadowOf(userManager).addProfile(0, 10, "Work", ShadowUserManager.FLAG_MANAGED_PROFILE)
        HomeTestSupport.install(context, ComponentName("com.example.report", "com.example.report.Report"), "Report", work)
        val home = BootedHome("com.example.mail/.Inbox" to "Mail")
        val dao = home.graph.database.historyDao
        val serial = home.graph.userManager.userSerial(work)
        fun suspendedFlag() = io { dao.findEntity("com.example.report", "com.example.report.Report", serial) }?.flags?.and(0x400)
        assertTrue(home.until { suspendedFlag() != null })
        assertEquals(0, suspendedFlag())

        // the user pauses the work profile; the next start brings the saved apps up to date
        userManager.requestQuietModeEnabled(true, work)
        home.graph.saveStore.save()
        assertTrue(home.until { suspendedFlag() == 0x400 })
    }
}
