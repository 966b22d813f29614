package dralalio.launcher.weather

import dralalio.launcher.server.WeatherServer
import dralalio.launcher.widget.HomeBoot
import java.io.File
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.ClockItem
import unnamed.PurchaseParams

@RunWith(RobolectricTestRunner::class)
class ExploreWeatherTest {
    @Test
    fun a() {
        val hour = System.currentTimeMillis() / 1000 / 3600 * 3600
        val server = WeatherServer().start()
        server.acceptToken("signed-in")
        server.addForecast(WeatherServer.Forecast(48.1, 11.6,
            hours = (0 until 24).map { WeatherServer.Hour(hour + it * 3600L, "rain", 12f, 0.5f) },
            days = (0 until 3).map { WeatherServer.Day(hour + it * 86400L, mapOf("en" to "Rainy"), "rain", 0.8f, 15f, 8f) }))
        val home = HomeBoot()
        val cm = home.activity.getSystemService(android.net.ConnectivityManager::class.java)
        val caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        org.robolectric.Shadows.shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET)
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        val graph = home.graph
        graph.preferences.edit()
            .putString("dralalio.launcher.key.WEATHER_BASE_URL", server.url)
            .putString("dralalio.launcher.key.WEATHER_LOCATION_NAME", "Munich")
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", 48.1f)
            .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", 11.6f)
            .putBoolean("dralalio.launcher.key.USE_METRIC_UNITS", true)
            .putBoolean("dralalio.launcher.key.WEATHER_ENABLED", true)
            .commit()
        graph.launch { graph.purchaseModel.purchasesFlow(PurchaseParams("pro_iap", "purchase-1", System.currentTimeMillis(), "order-1", "signed-in", 7)) }
        home.settle()
        println("CONNECTED " + graph.connectivityManager.isConnected())
        println("TOKEN " + graph.session.authToken)
        val provider = graph.shortcutManager.weatherProvider!!
        provider.isLoading = true
        graph.launch(block = ConnectToServerCoroutine(provider, WeatherProvider.Coordinates(48.1f, 11.6f)))
        println("GOT " + home.until { provider.getWeatherData() != null } + " " + server.toString())
        println("CACHE " + File(graph.context.cacheDir, "weather").exists())
        println("ROW " + home.texts(home.bindRow(ClockItem::class.java)!!.itemView))
    }
}
