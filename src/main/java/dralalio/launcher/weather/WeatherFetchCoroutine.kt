/*
 * Fetches weather for one coordinate pair as a suspend function object. It builds a
 * bearer-authenticated request from provider.weatherUrl plus a lat/long query, runs it through the
 * session, and parses and caches the reply.
 */
package dralalio.launcher.weather

import kotlinx.coroutines.CoroutineScope
import okhttp3.Request

internal class WeatherFetchCoroutine(
    private val provider: WeatherProvider,
    private val latLng: WeatherProvider.Coordinates,
) : suspend (CoroutineScope) -> WeatherData? {
    override suspend fun invoke(scope: CoroutineScope): WeatherData? {
        // Without an auth token no request is made and the result is null.
        val token = provider.appComponent.session.authToken ?: return null
        val url = provider.weatherUrl("https://weather.example/api/weather") +
            "?lat=${latLng.latitude}&long=${latLng.longitude}&lang=en"
        val request = Request.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .build()
        // writeCache runs only when parseWeather returns non-null, so an unparsable reply is never
        // cached.
        return provider.appComponent.session.execute(request) { apiUrl ->
            provider.parseWeather(apiUrl, System.currentTimeMillis())?.also {
                provider.writeCache(apiUrl)
            }
        }
    }
}
