/*
 * A Robolectric test of choosing where the weather is for: it boots the home, enables weather,
 * taps the clock row and picks "Automatic". It runs twice, once with the location permission
 * granted beforehand and once with it granted when the app requests it. The location manager's
 * shadow then reports a position. The test checks that the position is stored as latitude and
 * longitude with the dynamic flag, that the enter-location prompt leaves the home, and that the
 * provider can read the location again later.
 */
package dralalio.launcher.weather

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.ui.HomeTestSupport.texts
import dralalio.launcher.widget.HomeBoot
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.ClockItem
import unnamed.PromptItem
import unnamed.PromptType

/** The place of the weather, chosen from the home screen: the device's location (the location stand-in reports it). */
@RunWith(RobolectricTestRunner::class)
class LocationChoiceTest {

    /**
     * Gives the active network the internet capability through the connectivity shadow, so the app
     * sees itself online.
     */
    private fun online(home: HomeBoot) {
        val cm = home.activity.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Depth-first search for the first RecyclerView under view, or null if there is none; here it
     * finds the dialog's list.
     */
    private fun recycler(view: View): RecyclerView? = when (view) {
        is RecyclerView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { recycler(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun automaticLocationIsTakenFromTheDeviceAndNamed() = automaticLocation(grantedUpFront = true)

    /** Not granted yet: the tap asks Android for the permission, the user grants what is asked. */
    @Test
    fun automaticLocationIsTakenOnceTheAskedPermissionIsGranted() = automaticLocation(grantedUpFront = false)

    private fun automaticLocation(grantedUpFront: Boolean) {
        val home = HomeBoot()
        online(home)
        // Both permissions are granted only up front; otherwise the tap on Automatic has to
        // request them.
        if (grantedUpFront) shadowOf(home.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locationManager = home.activity.getSystemService(LocationManager::class.java)
        // The network provider is enabled so that the fix simulated later, from that same
        // provider, is delivered.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        home.graph.preferences.edit().putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true).commit()
        home.settle()
        val provider = home.graph.shortcutManager.weatherProvider!!
        // A time tick 1 ms past now makes the provider act. With no stored location, the home then
        // shows the ENTER_LOCATION prompt.
        provider.onTimeChanged(System.currentTimeMillis() + 1)
        home.settle()
        assertTrue(home.graph.configLoader.homeScreen.items.any { it is PromptItem && it.promptType == PromptType.ENTER_LOCATION })

        // A tap on the clock row asks for the place: automatic
        home.row(ClockItem::class.java)!!.itemView.performClick()
        home.settle()
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val list = recycler(dialog.view)!!
        // The list is measured 1000 wide, up to 1000 high, and laid out so that its rows exist as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1000, 1000)
        // texts gives the visible, non-blank texts in view order, so child 0 is Automatic.
        assertEquals(listOf("Automatic", "Fixed location"), texts(list))
        list.getChildAt(0).performClick()
        home.settle()
        if (!grantedUpFront) {
            // The last request the activity made is answered as the system would: each asked
            // permission granted, with the same request code, and GRANTED for every entry.
            val asked = shadowOf(home.activity).lastRequestedPermission
            shadowOf(home.activity.application).grantPermissions(*asked.requestedPermissions)
            home.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
            home.settle()
        }

        // The device reports where it is
        shadowOf(locationManager).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).apply {
            // These coordinates are what the stored preferences are compared with below, within
            // 0.001.
            latitude = 48.137; longitude = 11.575; time = System.currentTimeMillis()
        })
        assertTrue(home.until { provider.hasLocation() })
        home.settle()
        // The -1f default makes a missing key fail the assert.
        assertEquals(48.137f, home.graph.preferences.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", -1f), 0.001f)
        assertEquals(11.575f, home.graph.preferences.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", -1f), 0.001f)
        assertTrue(home.graph.preferences.getBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", false))
        assertTrue(home.graph.configLoader.homeScreen.items.none { it is PromptItem && it.promptType == PromptType.ENTER_LOCATION })
        // and the weather's refreshes can read it later, to follow the device
        var later: Location? = null
        // Runs in the graph's coroutine scope, and the result arrives asynchronously, so it is
        // polled. later stays null if no location is returned.
        home.graph.launch { later = provider.requestCurrentLocationSilently(home.activity) }
        assertTrue("the refresh cannot read the location", home.until { later != null })
    }
}
