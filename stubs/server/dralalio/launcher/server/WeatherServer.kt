/*
 * Stands in for the weather API behind https://weather.example/api/weather (not reachable from here): an
 * HTTP server, hosted by okhttp's MockWebServer, that answers
 * GET /api/weather?lat=..&long=..&lang=.. (with a bearer token it accepts) from the forecast records it
 * holds: the record nearest to the place, read at the server's clock, in the Dark Sky shape the app's
 * WeatherData parses (currently, hourly and daily data points, times in seconds, temperatures in °C).
 * The app asks it when the system property dralalio.launcher.weather.url (or the preference
 * dralalio.launcher.key.WEATHER_BASE_URL) holds [WeatherServer.url].
 */
package dralalio.launcher.server

import java.io.Closeable
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

class WeatherServer(
    /** The server's clock in milliseconds; the forecast is read at this time. */
    private val clock: () -> Long = System::currentTimeMillis,
) : Closeable {

    /** The weather of one hour: [time] in seconds, [temperature] in °C. */
    class Hour(val time: Long, val icon: String, val temperature: Float, val precipProbability: Float)

    /** The weather of the day starting at [time] (seconds); [summary] by language code. */
    class Day(
        val time: Long,
        val summary: Map<String, String>,
        val icon: String,
        val precipProbability: Float,
        val temperatureHigh: Float,
        val temperatureLow: Float,
    )

    /** The forecast of one place. */
    class Forecast(val latitude: Double, val longitude: Double, val hours: List<Hour>, val days: List<Day>)

    private val forecasts = ArrayList<Forecast>()
    private val tokens = HashSet<String>()
    private val server = MockWebServer()

    /** The address the app's query is appended to. */
    val url: String get() = server.url(PATH).toString()

    @Synchronized
    fun addForecast(forecast: Forecast) {
        forecasts.add(forecast)
    }

    /** Accepts requests that carry "Authorization: Bearer [token]". */
    @Synchronized
    fun acceptToken(token: String) {
        tokens.add(token)
    }

    fun start(port: Int = 0): WeatherServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = answer(request)
        }
        server.start(port)
        return this
    }

    override fun close() = server.shutdown()

    @Synchronized
    internal fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        if (request.method != "GET" || url == null || url.encodedPath != PATH) return error(404, "not found")
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        if (token == null || token !in tokens) return error(401, "not signed in")
        val lat = url.queryParameter("lat")?.toDoubleOrNull()
        val long = url.queryParameter("long")?.toDoubleOrNull()
        if (lat == null || long == null) return error(400, "lat and long are required")
        val lang = url.queryParameter("lang") ?: "en"

        val forecast = forecasts.filter { it.hours.isNotEmpty() }
                .minByOrNull { distanceKm(lat, long, it.latitude, it.longitude) }
                ?: return error(404, "no forecast")
        return MockResponse()
                .setHeader("Content-Type", "application/json")
                .setBody(forecastAt(forecast, clock() / 1000, lang).toString())
    }

    /**
     * What [forecast] (with at least one hour) says at [now] (seconds): the current reading, the hours
     * after it and the days not over.
     */
    private fun forecastAt(forecast: Forecast, now: Long, lang: String): JsonObject {
        val hours = forecast.hours.sortedBy { it.time }
        val before = hours.lastOrNull { it.time <= now }
        val after = hours.firstOrNull { it.time > now }
        val current = when {
            before == null -> after!!
            after == null -> before
            else -> {
                // The current reading lies between the hours around now
                val fraction = (now - before.time).toFloat() / (after.time - before.time)
                Hour(now, if (fraction < 0.5f) before.icon else after.icon,
                        before.temperature + (after.temperature - before.temperature) * fraction,
                        before.precipProbability + (after.precipProbability - before.precipProbability) * fraction)
            }
        }
        return buildJsonObject {
            put("currently", current.toJson())
            put("hourly", buildJsonObject {
                put("data", buildJsonArray { hours.filter { it.time > now }.take(HOURS).forEach { add(it.toJson()) } })
            })
            put("daily", buildJsonObject {
                put("data", buildJsonArray {
                    forecast.days.sortedBy { it.time }.filter { it.time + DAY > now }.take(DAYS).forEach { day ->
                        add(buildJsonObject {
                            put("time", day.time)
                            put("summary", day.summary[lang] ?: day.summary["en"] ?: day.summary.values.firstOrNull() ?: "")
                            put("icon", day.icon)
                            put("precipProbability", day.precipProbability)
                            put("temperatureHigh", day.temperatureHigh)
                            put("temperatureLow", day.temperatureLow)
                        })
                    }
                })
            })
        }
    }

    private fun Hour.toJson() = buildJsonObject {
        put("time", time)
        put("icon", icon)
        put("temperature", temperature)
        put("precipProbability", precipProbability)
    }

    private fun error(code: Int, message: String) = MockResponse()
            .setResponseCode(code)
            .setHeader("Content-Type", "application/json")
            .setBody(buildJsonObject { put("error", message) }.toString())

    companion object {
        const val PATH = "/api/weather"
        private const val DAY = 24 * 60 * 60L
        private const val HOURS = 48
        private const val DAYS = 8

        /** Great-circle distance in kilometres. */
        fun distanceKm(lat1: Double, long1: Double, lat2: Double, long2: Double): Double {
            val p1 = Math.toRadians(lat1)
            val p2 = Math.toRadians(lat2)
            val h = sin((p2 - p1) / 2).pow(2) + cos(p1) * cos(p2) * sin(Math.toRadians(long2 - long1) / 2).pow(2)
            return 2 * 6371.0 * asin(sqrt(h))
        }

        /**
         * Serves, on port args[0] (default 8081), a forecast for the place args[1],args[2] (default 0,0) made
         * for the next two days from now, to the token args[3] (default "token").
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = WeatherServer()
            val now = System.currentTimeMillis() / 1000 / 3600 * 3600
            val icons = listOf("clear-day", "partly-cloudy-day", "cloudy", "rain")
            server.addForecast(Forecast(
                    latitude = args.getOrNull(1)?.toDouble() ?: 0.0,
                    longitude = args.getOrNull(2)?.toDouble() ?: 0.0,
                    hours = (0 until HOURS).map { Hour(now + it * 3600L, icons[it / 12 % icons.size], 10f + it % 24 / 2f, it % 12 / 12f) },
                    days = (0 until 2).map { Day(now + it * DAY, mapOf("en" to icons[it]), icons[it], 0.2f, 21f, 9f) }))
            server.acceptToken(args.getOrNull(3) ?: "token")
            server.start(args.getOrNull(0)?.toInt() ?: 8081)
            println("Weather server at ${server.url} (system property dralalio.launcher.weather.url)")
            Thread.currentThread().join()
        }
    }
}
