/*
 * Serializable wrapper pairing a list of weather points with optional summary and icon text.
 */
package dralalio.launcher.weather

import kotlinx.serialization.Serializable

@Serializable
data class WeatherDataPointCollection<T>(
        val summary: String? = null,
        val icon: String? = null,
        val data: List<T>
)
