package dralalio.launcher.weather

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Which reading the chip shows at a time: interpolated between the hours, and only while the forecast is fresh. */
class WeatherDataTest {

    private val t0 = 1_800_000_000L // seconds
    private val hour = 3_600_000L

    private fun point(hoursAfter: Int, temperature: Float, icon: String = "rain") =
        HourlyWeatherDataPoint(t0 + hoursAfter * 3600L, icon, temperature, 0f)

    private fun data(vararg hourly: HourlyWeatherDataPoint) =
        WeatherData(point(0, 10f, "cloudy"), WeatherDataPointCollection(data = hourly.toList()))

    @Test
    fun readingIsInterpolatedBetweenHoursAndEndsWithTheForecast() {
        val data = data(point(1, 20f), point(2, 30f))
        val start = t0 * 1000

        // A quarter past: a quarter of the way, the earlier hour's icon; three quarters: the later one's
        assertEquals(12.5f, data.findPointAt(start + hour / 4)!!.temperature, 0.01f)
        assertEquals("cloudy", data.findPointAt(start + hour / 4)!!.icon)
        assertEquals(25f, data.findPointAt(start + hour + hour / 2)!!.temperature, 0.01f)
        assertEquals("rain", data.findPointAt(start + hour * 7 / 4)!!.icon)

        // Up to an hour past the last hour its reading stands; later there is none
        assertEquals(30f, data.findPointAt(start + 2 * hour + hour / 2)!!.temperature, 0.01f)
        assertNull(data.findPointAt(start + 3 * hour + 1))

        // Never more than twelve hours after the current reading, however long the forecast
        val long = data(*(1..14).map { point(it, 20f) }.toTypedArray())
        assertEquals(20f, long.findPointAt(start + 12 * hour)!!.temperature, 0.01f)
        assertNull(long.findPointAt(start + 12 * hour + 1))
    }

    @Test
    fun nonMetricUnitsConvertEveryTemperatureToFahrenheit() {
        val data = WeatherData(point(0, 10f), WeatherDataPointCollection(data = listOf(point(1, -40f))),
            WeatherDataPointCollection(data = listOf(DailyWeatherDataPoint(t0, "Rain", "rain", 0.5f, 100f, 0f))))
        data.setCreatedTimestamp(false, 1L)
        assertEquals(50f, data.current.temperature, 0.01f)
        assertEquals(-40f, data.hourly.data[0].temperature, 0.01f)
        assertEquals(212f, data.daily.data[0].temperatureHigh, 0.01f)
        assertEquals(32f, data.daily.data[0].temperatureLow, 0.01f)

        val metric = WeatherData(point(0, 10f))
        metric.setCreatedTimestamp(true, 1L)
        assertEquals(10f, metric.current.temperature, 0.01f)
    }
}
