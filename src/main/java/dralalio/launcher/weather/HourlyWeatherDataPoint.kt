package dralalio.launcher.weather

import kotlinx.serialization.Serializable

@Serializable
class HourlyWeatherDataPoint(
    private val time: Long,
    val icon: String? = null,
    var temperature: Float,
    val precipProbability: Float,
) {
    // Milliseconds derived from the time in seconds
    val timestamp: Long = time * 1000
}
