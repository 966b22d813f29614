package dralalio.launcher.weather

import kotlinx.serialization.Serializable

@Serializable
class DailyWeatherDataPoint(
        val time: Long,
        val summary: String,
        val icon: String? = null,
        val precipProbability: Float,
        var temperatureHigh: Float,
        var temperatureLow: Float,
        // Defaults to [time] scaled from seconds to milliseconds.
        val timestamp: Long = time * 1000,
)
