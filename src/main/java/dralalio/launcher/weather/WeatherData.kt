/*
 * Keeps a current reading plus hourly and daily forecasts, and estimates the conditions at a given
 * time. The current reading and the hourly points are merged into one list sorted with
 * HourlyTimeComparator. findPointAt walks that list and blends the two points around the requested
 * time, and findAt turns the result into a WeatherPreview. The merged list holds the same point
 * objects, so it sees any in-place temperature conversion done by setCreatedTimestamp.
 */
package dralalio.launcher.weather

import dralalio.launcher.util.InterpolationUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class WeatherData(
    @SerialName("currently")
    internal val current: HourlyWeatherDataPoint,
    val hourly: WeatherDataPointCollection<HourlyWeatherDataPoint> = WeatherDataPointCollection(null, null, emptyList()),
    val daily: WeatherDataPointCollection<DailyWeatherDataPoint> = WeatherDataPointCollection(null, null, emptyList()),
    @Transient var createdTimestamp: Long = 0,
    // The current reading together with the hourly forecast, ordered by time
    private val currentAndHourlyWeather: ArrayList<HourlyWeatherDataPoint> = ArrayList<HourlyWeatherDataPoint>(hourly.data.size + 1).run {
        add(current)
        addAll(hourly.data)
        /**
         * Sorting is skipped when the current reading is the only entry.
         */
        if (size > 1) sortWith(HourlyTimeComparator())
        this
    }
) {

    private fun convertTemperatures() {
        current.temperature = celsiusToFahrenheit(current.temperature)
        for (point in hourly.data) {
            point.temperature = celsiusToFahrenheit(point.temperature)
        }
        for (point in daily.data) {
            point.temperatureLow = celsiusToFahrenheit(point.temperatureLow)
            point.temperatureHigh = celsiusToFahrenheit(point.temperatureHigh)
        }
    }

    // Returns null whenever findPointAt does.
    fun findAt(now: Long) = findPointAt(now)?.let { it.toSummary() }

    fun setCreatedTimestamp(usingDefaultUnits: Boolean, timestamp: Long) {
        // Conversion runs only for non-default units, and it happens before the timestamp is
        // stored.
        if (!usingDefaultUnits) convertTemperatures()
        createdTimestamp = timestamp
    }

    fun findPointAt(now: Long): HourlyWeatherDataPoint? {
        // Data is only usable up to 12 hours after the current reading and one hour past the last hourly point
        if (now > current.timestamp + 12 * 60 * 60 * 1000 || currentAndHourlyWeather.isEmpty() || now > currentAndHourlyWeather.last().timestamp + 60 * 60 * 1000) {
            return null
        }

        var prev: HourlyWeatherDataPoint? = null
        // The first point later than now closes the interval. If now precedes the first point,
        // prev is still null, so that point is returned unchanged.
        for (point in currentAndHourlyWeather) {
            if (now < point.timestamp) {
                return prev.interpolate(point, now)
            }
            prev = point
        }
        // This is reached when now is at or after the last point but within the one-hour
        // allowance, so the last point is returned as is.
        return null.interpolate(currentAndHourlyWeather.last(), now)
    }

    private fun HourlyWeatherDataPoint.toSummary(): WeatherProvider.WeatherPreview = WeatherProvider.WeatherPreview(WeatherProvider.formatTemp(temperature), icon?.let { WeatherProvider.previewIconResource(it) }, false)

    private fun HourlyWeatherDataPoint?.interpolate(end: HourlyWeatherDataPoint, now: Long): HourlyWeatherDataPoint {
        if (this == null) {
            return end
        }

        val startTimestamp = timestamp
        val endTimestamp = end.timestamp

        return if (startTimestamp == endTimestamp) {
            end
        } else {
            // Either check throws IllegalArgumentException if the list is out of order or now lies
            // outside the interval.
            require(startTimestamp < endTimestamp) {
                "$startTimestamp > $endTimestamp"
            }
            require(startTimestamp <= now && endTimestamp >= now) {
                "now ($now) not in between $startTimestamp and $endTimestamp"
            }

            val fraction = InterpolationUtils.instance.inverseLerp(startTimestamp, endTimestamp, now)
            // time is in seconds, so now is truncated, for example 7,200,999 ms becomes 7,200. The
            // icon switches to the later point once fraction reaches 0.5.
            HourlyWeatherDataPoint(
                time = now / 1000L,
                icon = if (fraction < 0.5f) icon else end.icon,
                temperature = InterpolationUtils.instance.lerp(temperature, end.temperature, fraction),
                precipProbability = InterpolationUtils.instance.lerp(precipProbability, end.precipProbability, fraction)
            )
        }
    }

    // For example, 20 becomes 20 * 1.8 + 32 = 68.
    private fun celsiusToFahrenheit(c: Float): Float {
        return c * 1.8f + 32.0f
    }

    internal companion object
}
