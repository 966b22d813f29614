/*
 * Robolectric tests run the launcher's weather feature against a local WeatherServer. Each test
 * calls home to boot the home screen with weather settings and a purchase token. It then runs the
 * fetch coroutine itself through fetch and checks the cache file, the clock row's chip and the
 * forecast dialog. The server belongs to the test instance: it is seeded with a Munich forecast
 * when built and closed in stop. Tests that need another place add a forecast and repoint the
 * saved coordinates. home must run before fetch, because fetch reads the location that home
 * writes.
 */
package dralalio.launcher.weather

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dralalio.launcher.R
import dralalio.launcher.server.WeatherServer
import dralalio.launcher.widget.HomeBoot
import java.io.File
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import unnamed.ClockItem
import unnamed.PurchaseParams

/**
 * The weather of the home screen: fetched from the weather API (here [WeatherServer] on this machine), cached,
 * shown in the clock row, opened as the forecast; its failures. The fetch starts where [WeatherProvider.fetchWeather]
 * starts it once the version check passes (the check stays in force and counts this build as outdated).
 */
@RunWith(RobolectricTestRunner::class)
class WeatherJobsTest {

    /**
     * The current time in epoch seconds, cut down to the whole hour. For example, 1700003599 /
     * 3600 = 472223, times 3600 gives 1700002800. The seeded forecasts therefore start at the
     * present hour.
     */
    private val hour = System.currentTimeMillis() / 1000 / 3600 * 3600
    /**
     * The default forecast at 48.1, 11.6 has 24 hourly entries at 12° in 3600 s steps and 3 days
     * in 86400 s steps. Tests that don't add their own place read this one.
     */
    private val server = WeatherServer().start().apply {
        addForecast(WeatherServer.Forecast(48.1, 11.6,
            hours = (0 until 24).map { WeatherServer.Hour(hour + it * 3600L, "rain", 12f, 0.5f) },
            days = (0 until 3).map { WeatherServer.Day(hour + it * 86400L, mapOf("en" to "Rain all day"), "rain", 0.8f, 15f, 8f) }))
    }

    /**
     * JUnit builds a new instance, and so a new server, for each test; this closes that server
     * after the test.
     */
    @After
    fun stop() = server.close()

    /** The home screen with weather on at Munich, the device online and signed in with [token] (a verified purchase). */
    private fun home(token: String = "signed-in"): HomeBoot {
        // The server accepts only "signed-in", whatever token is passed, so home(token =
        // "expired") gives a purchase the server refuses.
        server.acceptToken("signed-in")
        val home = HomeBoot()
        // The active network gets the internet capability so the launcher finds the device online.
        val cm = home.activity.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val graph = home.graph
        // The purchase goes into the purchase model's flow inside the graph's coroutine scope;
        // settle below lets it be processed.
        graph.launch {
            graph.purchaseModel.purchasesFlow(PurchaseParams("pro_iap", "purchase-1", System.currentTimeMillis(), "order-1", token, 7))
        }
        // commit() writes synchronously, so all weather settings are stored before settle runs the
        // launcher's reaction to them.
        graph.preferences.edit()
            .putString("dralalio.launcher.key.WEATHER_BASE_URL", server.url)
            .putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true)
            .putString("dralalio.launcher.key.WEATHER_LOCATION_NAME", "Munich")
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", 48.1f)
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", 11.6f)
            .putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true).commit()
        home.settle()
        return home
    }

    /** What fetchWeather does past the version check: the fetch for the saved location, as it reads it. */
    private fun fetch(home: HomeBoot): WeatherProvider {
        // The !! fails the test if the shortcut manager holds no weather provider.
        val provider = home.graph.shortcutManager.weatherProvider!!
        // getSavedLocation is private, so it is read by reflection; a null result means no
        // location was saved and fails the assertion below.
        val saved = WeatherProvider::class.java.getDeclaredMethod("getSavedLocation").apply { isAccessible = true }
            .invoke(provider) as WeatherProvider.Coordinates?
        assertNotNull("no saved location", saved)
        // The flag is raised before the launch so the wait below can't see false and return before
        // the coroutine has run.
        provider.isLoading = true
        home.graph.launch(block = ConnectToServerCoroutine(provider, saved!!))
        // until settles for at most 5 s and returns false on timeout, which fails the test.
        assertTrue(home.until { !provider.isLoading })
        return provider
    }

    /**
     * The !! fails the test when no clock row is laid out in the home list.
     */
    private fun chip(home: HomeBoot): View = home.row(ClockItem::class.java)!!.itemView

    private fun chipText(home: HomeBoot) = chip(home).findViewById<TextView>(R.id.action_1_text).text.toString()

    @Test
    fun fetchedForecastIsCachedShownOnTheChipAndOpensAsTheForecast() {
        val home = home()
        val provider = fetch(home)

        // The cache file is named "weather" in cacheDir; the raw icon name in it shows the
        // server's answer was written.
        assertTrue(File(home.graph.context.cacheDir, "weather").readText().contains("\"rain\""))
        val row = chip(home)
        // 12° is the first hour's 12f, shown in Celsius because home set metric units; the chip
        // text is the failure message.
        assertTrue(chipText(home), chipText(home).endsWith("  12°"))
        assertEquals(View.VISIBLE, row.findViewById<ImageView>(R.id.icon_image_view).visibility)

        // A tap on the chip opens the forecast: now and the coming hours, and the days
        chip(home).performClick()
        home.settle(10)
        val dialog = home.graph.gestures.shown as WeatherDialog
        val hourly = dialog.rootView().findViewById<RecyclerView>(R.id.recycler_view_hourly)
        val daily = dialog.rootView().findViewById<RecyclerView>(R.id.recycler_view_daily)
        // The server sends 24 hours, but the hourly list shows 13 items; the daily list shows all
        // 3 days.
        assertEquals(13, hourly.adapter!!.itemCount)
        assertEquals(3, daily.adapter!!.itemCount)
        assertTrue(provider.getWeatherData() != null)
    }

    @Test
    fun unknownIconNameShowsNoIconAndTheForecastStillOpens() {
        // A Berlin forecast whose icon name is "hail", at 2°.
        server.addForecast(WeatherServer.Forecast(52.52, 13.40,
            hours = (0 until 24).map { WeatherServer.Hour(hour + it * 3600L, "hail", 2f, 0.9f) },
            days = listOf(WeatherServer.Day(hour, mapOf("en" to "Hail"), "hail", 0.9f, 4f, 0f))))
        val home = home()
        // home() has just committed Munich's coordinates, so this override must come after it to
        // point the fetch at Berlin.
        home.graph.preferences.edit().putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", 52.52f)
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", 13.40f).commit()
        fetch(home)
        assertTrue(chipText(home), chipText(home).endsWith("  2°"))
        // INVISIBLE rather than GONE: the icon keeps its space in the chip.
        assertEquals(View.INVISIBLE, chip(home).findViewById<ImageView>(R.id.icon_image_view).visibility)
        chip(home).performClick()
        home.settle(10)
        val dialog = home.graph.gestures.shown as WeatherDialog
        assertEquals(13, dialog.rootView().findViewById<RecyclerView>(R.id.recycler_view_hourly).adapter!!.itemCount)
    }

    @Test
    fun refusedFetchLeavesNoWeatherAndTriesAgainInTwoHours() {
        // "expired" is not the token the server accepts, so the fetch is refused.
        val home = home(token = "expired")
        val provider = fetch(home)
        assertNull(provider.getWeatherData())
        assertFalse(File(home.graph.context.cacheDir, "weather").exists())
        assertFalse(chipText(home), chipText(home).contains("°"))
        // The next try is set more than 7 100 000 ms ahead. Two hours is 7 200 000 ms, which
        // leaves 100 s for time spent in the test.
        assertTrue(provider.lastRequestTime > System.currentTimeMillis() + 7_100_000)
    }

    @Test
    fun failedFetchFallsBackToTheCachedForecast() {
        val home = home()
        fetch(home)
        // The API answers no more (not found): the forecast cached by the last fetch stays
        home.graph.preferences.edit().putString("dralalio.launcher.key.WEATHER_BASE_URL", server.url + "/gone").commit()
        // The second fetch fails; the provider still holds the forecast from the cache written by
        // the first fetch.
        val provider = fetch(home)
        assertTrue(provider.getWeatherData() != null)
        assertTrue(chipText(home), chipText(home).endsWith("  12°"))
    }

    @Test
    fun cacheExpiresAfterTwelveHours() {
        val home = home()
        val provider = fetch(home)
        val file = File(home.graph.context.cacheDir, "weather")
        // At 11 h old the cache is inside the twelve-hour limit. At 13 h loadFromCache returns
        // null and also deletes the file.
        file.setLastModified(System.currentTimeMillis() - 11 * 3600_000L)
        assertTrue(provider.loadFromCache() != null)
        file.setLastModified(System.currentTimeMillis() - 13 * 3600_000L)
        assertNull(provider.loadFromCache())
        assertFalse(file.exists())
    }

    @Test
    fun automaticLocationFollowsAMoveOfMoreThan100Km() {
        server.addForecast(WeatherServer.Forecast(52.52, 13.40,
            hours = (0 until 24).map { WeatherServer.Hour(hour + it * 3600L, "snow", -3f, 0.5f) }, days = emptyList()))
        val home = home()
        // Switches to following the device; the fine-location permission is granted next so the
        // location manager can be read.
        home.graph.shortcutManager.weatherProvider!!.setDynamicLocation(true)
        shadowOf(home.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = home.activity.getSystemService(LocationManager::class.java)
        // Reports a network fix at the given point, stamped with the current time.
        fun deviceAt(latitude: Double, longitude: Double) = shadowOf(locationManager).simulateLocation(
            Location(LocationManager.NETWORK_PROVIDER).apply { this.latitude = latitude; this.longitude = longitude; time = System.currentTimeMillis() })

        // Some 15 km away: still the weather of the saved place
        deviceAt(48.2, 11.75)
        // The move is 0.1° of latitude, about 11 km, and 0.15° of longitude at 48°, about 11 km:
        // some 16 km in all, under 100 km, so Munich's forecast and coordinates stay.
        fetch(home)
        assertTrue(chipText(home), chipText(home).endsWith("  12°"))
        assertEquals(48.1f, home.graph.preferences.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", -1f), 0.001f)

        // In Berlin: its weather, and Berlin becomes the saved place
        deviceAt(52.52, 13.40)
        // Berlin is several hundred km from Munich, so the Berlin forecast at -3° is fetched.
        fetch(home)
        assertTrue(chipText(home), chipText(home).endsWith("  -3°"))
        // The saved latitude is now Berlin's 52.52.
        assertEquals(52.52f, home.graph.preferences.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", -1f), 0.001f)
    }
}
