package dralalio.launcher.weather

import kotlinx.coroutines.CoroutineScope
import unnamed.ApiRequest

internal class WeatherFetchCoroutine(
    private val provider: WeatherProvider,
    private val latLng: WeatherProvider.LatLng,
) : suspend (CoroutineScope) -> WeatherData? {
    override suspend fun invoke(scope: CoroutineScope): WeatherData? {
        val token = provider.app.session.authToken ?: return null
        val url = "https://weather.example/api/weather" +
            "?lat=${latLng.latitude}&long=${latLng.longitude}&lang=en"
        val request = ApiRequest.Builder()
            .url(url)
            .header("Authorization", "Bearer $token")
            .build()
        return provider.app.session.execute(request) { apiUrl ->
            provider.loadCachedWeather(apiUrl, System.currentTimeMillis())?.also {
                provider.removeCachedWeather(apiUrl)
            }
        }
    }
}
