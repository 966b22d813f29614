package dralalio.launcher.weather

import dralalio.launcher.util.LauncherUtil

import kotlinx.coroutines.CoroutineScope

/**
 * Asynchronously loads the weather data.
 */
internal class ConnectToServerCoroutine(
        private val provider: WeatherProvider,
        private val latLng: WeatherProvider.LatLng
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        var data: WeatherData? = LauncherUtil.retryExponentialBackoff(
                tries = 10,
                predicate = ServerConnectionRetryPredicate,
                block = {
                    provider.newWeatherData(latLng)
                }
        )
        LauncherUtil.clearRetryState()
        val currentTime = System.currentTimeMillis()

        /**
         * If nothing could be downloaded, fall back to the cached weather data, unless its
         * timestamp is twelve hours or more past the current time.
         */
        if (data == null) {
            data = provider.loadCachedWeatherData()
            if (data != null && data.getCreatedTimestamp() >= currentTime + 43200000) {
                data = null
            }
        }

        /**
         * Save the loaded weather data and fix the next refresh time to two hours from now.
         */
        provider.saveWeatherData(data)
        provider.setNextRefresh(currentTime + 7200000)
        provider.setRefreshing(false)
    }
}
