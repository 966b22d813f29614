package dralalio.launcher.weather

import dralalio.launcher.util.LauncherUtil

import kotlinx.coroutines.CoroutineScope

/**
 * Asynchronously loads the weather data.
 */
internal class ConnectToServerCoroutine(
        private val provider: WeatherProvider,
        private val latLng: WeatherProvider.Coordinates
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var data: WeatherData? = LauncherUtil.retryExponentialBackoff(
                maxTries = 10,
                shouldRetry = ServerConnectionRetryPredicate,
                block = {
                    provider.calculateNewWeather(latLng)
                }
        )
        val currentTime = System.currentTimeMillis()

        /**
         * If nothing could be downloaded, fall back to the cached weather data, unless it
         * was created twelve hours or more before the current time.
         */
        if (data == null) {
            data = provider.loadFromCache()
            if (data != null && currentTime - data.createdTimestamp >= 43200000) {
                data = null
            }
        }

        /**
         * Save the loaded weather data and fix the next refresh time to two hours from now.
         */
        provider.setWeatherData(data)
        provider.lastRequestTime = currentTime + 7200000
        provider.isLoading = false
    }
}
