/*
 * Keeps the home screen's weather preview current: it reads a JSON forecast cached on disk, turns
 * the entry for the current time into a temperature-and-icon preview, and starts a network fetch
 * once the stored data is old enough. Clock ticks call refreshIfDue, which rebuilds the preview at
 * most every fifteen minutes and fetches once lastRequestTime has passed and no load is running.
 * The chosen location lives in shared preferences as latitude, longitude and a display name. A
 * preference listener reacts to location and unit changes, and locationOverride lets it skip the
 * location writes this class makes after a fetch. The rest handles location: the device position
 * from fused location services, address lookup and search through Geocoder, and dialogs for
 * choosing an automatic or a fixed location.
 */
package dralalio.launcher.weather

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.IntentSender
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.IconDrawable
import dralalio.launcher.util.LocationUtil
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.ThreadAssert
import dralalio.launcher.util.UrlLauncher
import dralalio.launcher.util.VersionCheck
import dralalio.launcher.util.firstAddressLine
import dralalio.launcher.util.reportError
import com.afollestad.materialdialogs.input.input
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ErrorReporter
import unnamed.HintType
import unnamed.HomeSearchController
import unnamed.UpdateCallback

/**
 * Registers as tick and preference listener only inside the init coroutine, after the cache has
 * loaded; dismissHome removes both registrations.
 */
class WeatherProvider(private val updateCallback: UpdateCallback,
                      val appComponent: AppComponent)
        : HomeSearchController.TickListener, SharedPreferences.OnSharedPreferenceChangeListener {

    data class WeatherPreview(
            val displayTemperature: CharSequence?,
            val iconRes: Int?,
            val isFromLegacyProvider: Boolean = false) {

        /**
         * Returns null when there is no usable icon. That covers 0, null and the -1 that
         * iconResource returns for an unknown icon name.
         */
        fun getIcon(context: Context): Drawable? {
            if (iconRes == null || iconRes == 0 || iconRes == -1) {
                return null
            }
            val icon = context.getDrawable(iconRes)
            // Legacy icons are returned as they are; every other icon is wrapped, tinted for the
            // context and drawn at 70% opacity.
            if (isFromLegacyProvider) {
                return icon
            }
            return IconDrawable(icon).also { it.tint(context); it.alpha(0.7f) }
        }

    }

    /**
     * Compared by value in onSharedPreferenceChanged, so two instances built from the same floats
     * count as equal.
     */
    internal data class Coordinates(val latitude: Float, val longitude: Float)

    internal val context = appComponent.context
    private var weatherData: WeatherData? = null
    // Weather is reloaded once the current time passes this value.
    @set:JvmName("assignLastRequestTime")
    internal var lastRequestTime = 0L
    private var reloadJob: Job? = null

    // Preview derived from weatherData, rebuilt once nextRefreshTime has passed
    private var cached: WeatherPreview? = null
    /**
     * Each preview update moves this fifteen minutes ahead, so a tick rebuilds the preview at most
     * once per quarter hour.
     */
    private var nextRefreshTime = 0L
    /**
     * Set by fetchWeather; while true, refreshIfDue starts no new fetch.
     */
    internal var isLoading = false
    /**
     * Coordinates used by the latest fetch, kept so the listener can tell the class's own location
     * write from a change made by the user.
     */
    private var locationOverride: Coordinates? = null
    /**
     * Selects one of the ten demo previews in buildPreview; getDatabaseSettings moves it forward
     * one step.
     */
    private var errorCount = 0

    init {
        appComponent.launch {
            if (!FeatureFlags.skipWeatherCache) {
                // Disk reads run on the IO dispatcher; the preview is then set back in the
                // launching coroutine.
                val data = withContext(Dispatchers.IO) { loadFromCache() }
                if (data != null) {
                    setWeatherData(data)
                }
            }
            // Fresh data blocks refetching until two hours after it was created. For example, a
            // cache created at 10:00 means no fetch before 12:00; with no cache the value is 0, so
            // the first check fetches.
            lastRequestTime = getWeatherData()?.let { it.createdTimestamp + 2 * AlarmManager.INTERVAL_HOUR } ?: 0L
            appComponent.shortcutManager.addListener(this@WeatherProvider)
            appComponent.preferences.registerOnSharedPreferenceChangeListener(this@WeatherProvider)
            // Runs right away instead of waiting for the first tick, so stale or missing data gets
            // fetched at startup.
            refreshIfDue(System.currentTimeMillis())
        }
    }

    /**
     * Parses the cache file again, so a unit change takes effect without a network request.
     */
    private fun reloadCache() {
        appComponent.launch {
            val data = withContext(Dispatchers.IO) { loadFromCache() }
            if (data != null) {
                setWeatherData(data)
            }
        }
    }

    private fun clearCache() {
        // The preview is cleared at once, before the file is deleted off the main thread and a new
        // fetch starts.
        setWeatherData(null)
        appComponent.launch {
            withContext(Dispatchers.IO) { File(context.cacheDir, "weather").delete() }
            fetchWeather()
        }
    }

    internal fun loadFromCache(): WeatherData? {
        val file = File(context.cacheDir, "weather")
        if (file.exists()) {
            val lastModified = file.lastModified()
            // The cache expires after twelve hours
            if (System.currentTimeMillis() > 12 * AlarmManager.INTERVAL_HOUR + lastModified) {
                file.delete()
                return null
            }
            try {
                val json = file.bufferedReader().use { it.readText() }
                // The file's modification time serves as the data's creation time, which init then
                // uses to set lastRequestTime.
                return parseWeather(json, lastModified)
            } catch (e: Exception) {
                ErrorReporter.reportException(e)
            }
        }
        return null
    }

    internal fun writeCache(json: String) {
        val file = File(context.cacheDir, "weather")
        try {
            file.bufferedWriter().use { it.write(json) }
        } catch (e: Exception) {
            ErrorReporter.reportException(e)
        }
    }

    /**
     * With the demo flag on, the stored preview is skipped and a sample preview is built instead.
     */
    fun getCachedPreview(): WeatherPreview? =
            if (!FeatureFlags.showDemoWeather) cached else buildPreview()

    /**
     * Steps through ten fixed samples. For example, errorCount 13 gives 13 % 10 = 3, which is 7°
     * with the partly-cloudy-night icon; after index 9 it wraps to 0.
     */
    private fun buildPreview(): WeatherPreview? = when (errorCount % 10) {
        0 -> 24 to "clear-day"
        1 -> 12 to "clear-night"
        2 -> 21 to "partly-cloudy-day"
        3 -> 7 to "partly-cloudy-night"
        4 -> 18 to "cloudy"
        5 -> 16 to "rain"
        6 -> -2 to "snow"
        7 -> 0 to "sleet"
        8 -> 3 to "fog"
        9 -> 12 to "wind"
        else -> null
    }?.let { WeatherPreview(displayTemperature = "${it.first}°", iconRes = iconResource(it.second)) }

    /**
     * Every call moves the demo preview forward one sample and asks the UI to redraw.
     */
    fun getDatabaseSettings() {
        errorCount++
        updateCallback.invoke()
    }

    internal fun fetchWeather() {
        val coords = getSavedLocation()
        // No location yet: ask the user to enter one
        if (coords == null) {
            openLocationSettingsScreen()
            return
        }
        // A blacklisted version returns before isLoading is set, so later ticks still reach this
        // check.
        if (VersionCheck.isVersionBlacklisted(appComponent.remoteConfig)) {
            return
        }
        isLoading = true
        // Any running request is cancelled first, so only the newest job can deliver data.
        reloadJob?.cancel()
        reloadJob = appComponent.launch(block = ConnectToServerCoroutine(this, coords))
    }

    private fun openLocationSettingsScreen() {
        appComponent.uiController.homeScreen.promptScheduler.update(HintType.ENTER_LOCATION)
    }

    private fun getSavedLocation(): Coordinates? {
        val prefs = appComponent.preferences
        // -1 is the "unset" marker; clearLocation writes -1 for both coordinates, so a cleared
        // location reads back as null.
        val latitude = prefs.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", -1f)
        val longitude = prefs.getFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", -1f)
        if (latitude == -1f || longitude == -1f) {
            return null
        }
        return Coordinates(latitude, longitude)
    }

    /**
     * The weather API's address: the one stored under dralalio.launcher.key.WEATHER_BASE_URL, else the
     * system property dralalio.launcher.weather.url, else [default].
     */
    internal fun weatherUrl(default: String): String =
            appComponent.preferences.getString("dralalio.launcher.key.WEATHER_BASE_URL", null)
                    ?: System.getProperty("dralalio.launcher.weather.url")
                    ?: default

    private fun isDynamicLocation() =
            appComponent.preferences.getBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", false)

    internal fun setDynamicLocation(isDynamic: Boolean) {
        appComponent.preferences.edit()
                .putBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", isDynamic)
                .apply()
    }

    /**
     * Only the longitude key is watched. setLocationName writes latitude and longitude in the same
     * edit, so watching one key reacts once per location change.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        when (key) {
            "dralalio.launcher.key.WEATHER_LOCATION_LONG" -> {
                // After a fetch, calculateNewWeather stores the same float coordinates it then
                // saves, so that write matches locationOverride and does not clear the cache and
                // refetch.
                if (getSavedLocation() == locationOverride) return
                clearCache()
                openLocationSettingsScreen()
            }
            "dralalio.launcher.key.USE_METRIC_UNITS" -> reloadCache()
        }
    }

    fun setWeatherData(data: WeatherData?) {
        weatherData = data
        // The preview is taken from the forecast entry for the current time; null data gives a
        // null preview.
        setCachedPreview(data?.findAt(System.currentTimeMillis()))
    }

    private fun setCachedPreview(preview: WeatherPreview?) {
        cached = preview
        nextRefreshTime = System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES
        updateCallback.invoke()
    }

    fun dismissHome() {
        reloadJob?.cancel()
        openLocationSettingsScreen()
        appComponent.shortcutManager.removeListener(this)
        appComponent.preferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    fun getWeatherData() = weatherData

    fun hasLocation() = getSavedLocation() != null

    override fun onTimeChanged(time: Long) = refreshIfDue(time)

    /**
     * Two separate checks: the preview is rebuilt from stored data every fifteen minutes, and a
     * fetch starts only after lastRequestTime while nothing is loading.
     */
    internal fun refreshIfDue(time: Long) {
        if (time > nextRefreshTime) {
            nextRefreshTime = time + AlarmManager.INTERVAL_FIFTEEN_MINUTES
            setCachedPreview(weatherData?.findAt(time))
        }
        // Nothing in this method moves lastRequestTime; isLoading is what stops repeat fetches on
        // later ticks while a request is running.
        if (time <= lastRequestTime || isLoading) return
        fetchWeather()
    }

    internal suspend fun calculateNewWeather(coords: Coordinates): WeatherData? {
        appComponent.connectivityManager.waitForInternet()
        // Device location is used only in automatic mode, and only if it is at least 100 km from
        // the saved point; otherwise the saved coordinates are used.
        val currentLocation = if (isDynamicLocation()) getLocationIfTravelled(coords) else null
        val newCoords = currentLocation?.let { Coordinates(it.latitude.toFloat(), it.longitude.toFloat()) } ?: coords
        val data = withContext(Dispatchers.IO, WeatherFetchCoroutine(this, newCoords))
        // Set before applyLocation writes the preferences, so the listener sees its own write as
        // matching and returns early. It is set even when the fetch returned null.
        locationOverride = newCoords
        if (data != null && currentLocation != null) {
            // The new location is saved only if the fetch succeeded.
            applyLocation(currentLocation)
        }
        return data
    }

    internal fun parseWeather(json: String, createdTimestamp: Long): WeatherData? {
        var data: WeatherData? = null
        try {
            val parsed = appComponent.json.decodeFromString(WeatherData.serializer(), json)
            // The unit preference is passed in while parsing, which is why a unit change re-parses
            // the cache.
            parsed.setCreatedTimestamp(isMetricUnits(appComponent.preferences), createdTimestamp)
            data = parsed
        } catch (e: Exception) {
            e.reportError()
        }
        return data
    }

    fun onPermissionResult(activity: Activity, granted: Boolean) {
        if (granted) {
            requestCurrentLocation(activity)
        } else {
            showLocationDialog(activity)
        }
    }

    fun updateCurrentLocation(activity: Activity) {
        // Passing false means a location setting that could be fixed is not shown to the user; the
        // request just ends.
        requestCurrentLocation(activity, false)
    }

    internal suspend fun getLocationIfTravelled(coords: Coordinates): Location? {
        val currentLocation = requestCurrentLocationSilently(context) ?: return null
        val distance = FloatArray(1)
        Location.distanceBetween(coords.latitude.toDouble(), coords.longitude.toDouble(),
                currentLocation.latitude, currentLocation.longitude, distance)
        // Moves under 100 km count as not travelled. For example, 40 km away returns null and the
        // saved location stays in use.
        if (distance[0] < 100_000 /* 100 KM */) return null
        return currentLocation
    }

    internal suspend fun requestCurrentLocationSilently(context: Context): Location? {
        // Must be called on the main thread. It returns null without location permission.
        ThreadAssert.assertMainThread()
        if (!LocationUtil.hasLocationPermission(context)) return null
        val client = LocationServices.getFusedLocationProviderClient(context)
        // The last known fix is used only if it is under two hours old; otherwise a new fix is
        // requested, and the same age limit applies to it.
        val lastLocation = LocationUtil.getLastLocation(client)
                ?.takeIf { it.time >= System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_HOUR }
        if (lastLocation != null) return lastLocation
        val locationRequest = LocationUtil.createLocationRequest()
        val location = LocationUtil.getCurrentLocation(client, locationRequest)
        return location?.takeIf { it.time >= System.currentTimeMillis() - 2 * AlarmManager.INTERVAL_HOUR }
    }

    private fun requestCurrentLocation(activity: Activity, requestPermission: Boolean = true) {
        val client = LocationServices.getFusedLocationProviderClient(activity)
        val locationRequest = LocationUtil.createLocationRequest()
        val settingsClient = LocationServices.getSettingsClient(activity)
        val builder = LocationSettingsRequest.Builder()
        builder.addLocationRequest(locationRequest)
        val task = settingsClient.checkLocationSettings(builder.build())
        // Once the settings check passes, a current fix is requested and, if one arrives, geocoded
        // and saved.
        task.addOnSuccessListener {
            appComponent.launch {
                val location = LocationUtil.getCurrentLocation(client, locationRequest)
                if (location == null) {
                    ErrorReporter.showUnknownError(context)
                    return@launch
                }
                applyLocation(location)
            }
        }
        task.addOnFailureListener(activity) { e ->
            if (e !is ResolvableApiException) {
                ErrorReporter.showUnknownError(context)
                return@addOnFailureListener
            }
            if (!requestPermission) return@addOnFailureListener
            try {
                // Let the user enable the location settings
                e.startResolutionForResult(activity, LocationUtil.REQUEST_ENABLE_GPS)
            } catch (ignored: IntentSender.SendIntentException) {
            }
        }
    }

    fun clearLocation() {
        // Writes the -1 marker pair and a null name, which getSavedLocation reads as no location.
        setLocationName(-1f, -1f, null)
    }

    internal suspend fun applyLocation(location: Location) {
        applyLocation(location.latitude, location.longitude)
    }

    internal suspend fun applyLocation(lat: Double, lon: Double) {
        // The reverse geocode runs on IO because getAddress requires a worker thread; a failed
        // lookup saves a null display name.
        val shortName = withContext(Dispatchers.IO) { getAddress(lat, lon)?.firstAddressLine() }
        saveLocation(lat, lon, shortName)
    }

    internal fun applyAddress(address: Address) {
        saveLocation(address.latitude, address.longitude, address.firstAddressLine())
    }

    private fun saveLocation(lat: Double, lon: Double, displayName: String?) {
        setLocationName(lat.toFloat(), lon.toFloat(), displayName)
    }

    private fun setLocationName(lat: Float, lon: Float, displayName: String?) {
        appComponent.preferences.edit()
                .putString("dralalio.launcher.key.WEATHER_LOCATION_NAME", displayName)
                .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LAT", lat)
                .putFloat("dralalio.launcher.key.WEATHER_LOCATION_LONG", lon)
                .apply()
    }

    internal fun getAddress(lat: Double, lon: Double): Address? {
        // Returns null when no Geocoder is present or the lookup throws.
        ThreadAssert.assertWorkerThread()
        if (!Geocoder.isPresent()) return null
        val geocoder = Geocoder(context, Locale.getDefault())
        try {
            return geocoder.getFromLocation(lat, lon, 1).firstOrNull()
        } catch (ignored: Exception) {}
        return null
    }

    internal fun searchAddresses(query: String): List<Address>? {
        val geocoder = Geocoder(context, Locale.getDefault())
        try {
            @Suppress("DEPRECATION")
            val addresses = geocoder.getFromLocationName(query, 3)
            return addresses.filter { it.hasLatitude() && it.hasLongitude() &&
                    !it.firstAddressLine().isNullOrEmpty() }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun openDarkSky(view: View) {
        val loc = getSavedLocation()
        if (loc == null) {
            ErrorReporter.showUnknownError(context)
            return
        }
        // The units segment of the forecast address follows the metric preference, and the
        // language comes from the default locale.
        val units = if (isMetricUnits(appComponent.preferences)) "ca12" else "us12"
        val lang = Locale.getDefault().language
        val formatUrl = "https://darksky.net/forecast/%s,%s/%s/%s"
        val url = java.lang.String.format(formatUrl, loc.latitude, loc.longitude, units, lang)
        UrlLauncher.openUrl(context, url, view)
    }

    /** [showLocationDialog] under the name the home activity's event hub calls it by. */
    fun showLocationChooser(activity: Activity) = showLocationDialog(activity)

    fun showLocationDialog(activity: Activity) {
        // The network check comes first; a dialog on a finishing activity is skipped.
        if (!appComponent.connectivityManager.isConnected()) {
            MaterialDialog(activity).message(R.string.error_no_network).positiveButton(android.R.string.ok).show()
            return
        }
        if (activity.isFinishing) return
        // Without a Geocoder, address search cannot work, so the flow goes straight to the
        // automatic location path.
        if (!Geocoder.isPresent()) {
            showLocationPermissionDialog(activity)
            return
        }
        val hasLocation = getSavedLocation() != null
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.dialog_weather_location_title)
        dialog.listItemsSingleChoice(
                items = listOf(dialog.context.getString(R.string.weather_location_automatic),
                        dialog.context.getString(R.string.weather_location_fixed)),
                initialSelection = if (!hasLocation) -1 else if (isDynamicLocation()) 0 else 1) { _, index, _ ->
            setDynamicLocation(index == 0)
            // The dynamic flag is saved before branching, so it records the choice even if the
            // permission or search step is dropped.
            when (index) {
                0 -> showLocationPermissionDialog(activity)
                1 -> showFixedLocationDialog(activity)
                else -> throw SwitchCaseException(index)
            }
        }
        dialog.show()
    }

    internal fun showFixedLocationDialog(activity: Activity) {
        val dialog = MaterialDialog(activity)
        dialog.title(R.string.weather_location_fixed)
        dialog.negativeButton(android.R.string.cancel, click = DismissAndConnect(dialog, this, activity))
        dialog.input(callback = LocationSearchLauncher(dialog, this, activity))
        // With auto-dismiss off, the dialog stays open after a button press unless the handler
        // passed in closes it.
        dialog.noAutoDismiss()
        dialog.positiveButton(android.R.string.ok)
        dialog.show()
    }

    override fun tryShowSearch() { }

    internal fun showLocationPermissionDialog(activity: Activity) {
        // With permission already granted, it goes straight to the location settings check;
        // otherwise it asks for permission, and onPermissionResult continues from there.
        if (LocationUtil.hasLocationPermission(activity)) {
            requestCurrentLocation(activity)
        } else {
            LocationUtil.requestLocationPermission(activity)
        }
    }

    companion object {

        fun previewIconResource(icon: String) =
                iconResource(icon)

        /**
         * Unknown names are reported and give -1, which WeatherPreview.getIcon treats as no icon.
         */
        fun iconResource(icon: String) = when (icon) {
            "clear-day" -> R.drawable.ic_outline_weather_clear
            "partly-cloudy-day" -> R.drawable.ic_outline_weather_partly_cloudy
            "clear-night" -> R.drawable.ic_outline_weather_clear_night
            "partly-cloudy-night" -> R.drawable.ic_outline_weather_partly_cloudy_night
            "rain" -> R.drawable.ic_outline_weather_rain
            "snow" -> R.drawable.ic_outline_weather_snow
            "sleet" -> R.drawable.ic_outline_weather_sleet
            "wind" -> R.drawable.ic_outline_weather_windy
            "fog" -> R.drawable.ic_outline_weather_fog
            "cloudy" -> R.drawable.ic_outline_weather_cloudy
            else -> {
                SwitchCaseException(icon).reportError()
                -1
            }
        }

        /**
         * Formats a fraction as a percentage rounded to tens, or null below 25%.
         */
        fun formatPrecipitation(value: Float) =
                ((value * 10).roundToInt() * 10).let { if (it < 25) null else "$it%" }

        /**
         * An explicit preference wins; without one, the locale's country decides.
         */
        fun isMetricUnits(preferences: SharedPreferences): Boolean =
                preferences.getBoolean("dralalio.launcher.key.USE_METRIC_UNITS", isMetricByDefault())

        // Metric unless the country uses imperial units
        private fun isMetricByDefault() = Locale.getDefault().country !in arrayOf("US", "LR", "MM")

        /**
         * A fixed location shows its stored name. Automatic mode adds the automatic label to the
         * name, and with no stored name a "none" summary is shown.
         */
        fun getLocationName(appComponent: AppComponent): String {
            val context = appComponent.context
            val name = appComponent.preferences.getString("dralalio.launcher.key.WEATHER_LOCATION_NAME", null)
            if (name != null) {
                if (!appComponent.preferences.getBoolean("dralalio.launcher.key.WEATHER_LOCATION_IS_DYNAMIC", false)) {
                    return name
                }
                return appComponent.context.getString(R.string.dot_divider_concatenation,
                        context.getText(R.string.weather_location_automatic), name)
            }
            return context.getString(R.string.pref_weather_location_summary_none)
        }

        /**
         * Rounds to the nearest whole degree, with ties going up: 21.5 gives "22°" and -2.5 gives
         * "-2°".
         */
        fun formatTemp(temp: Float) = "${temp.roundToInt()}°"

        /**
         * True only when a weather controller exists and has no saved location; a null controller
         * gives false.
         */
        fun needsLocation(appComponent: AppComponent) =
                appComponent.shortcutManager.weatherController?.hasLocation() == false

    }

}
