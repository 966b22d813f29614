/*
 * Wraps fused location provider calls in suspend functions and routes permission and settings
 * results to the weather controller. A caller checks hasLocationPermission and, if it is missing,
 * calls requestLocationPermission. The system reply then reaches onRequestPermissionsResult, which
 * matches LOCATION_PERMISSION_REQUEST_CODE and forwards the grant. Results for REQUEST_ENABLE_GPS
 * come back through onActivityResult, which asks the controller to fetch the location again.
 */
package dralalio.launcher.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Looper
import androidx.annotation.MainThread
import androidx.annotation.RequiresPermission
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import dralalio.launcher.core.AppComponent
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

object LocationUtil {

    /**
     * Success passes the task's location, which may itself be null, and failure is reported as
     * null, so callers cannot tell "no cached fix" from a failed task.
     */
    private fun addLocationListeners(client: FusedLocationProviderClient, callback: (Location?) -> Unit) {
        val task = client.lastLocation
        task.addOnSuccessListener { location ->
            callback(location)
        }
        task.addOnFailureListener {
            callback(null)
        }
    }

    /**
     * Resumes with the last location of the first update delivered on the main looper, or with
     * null if the result is null. If 10,000 ms pass first, the timeout cancels the inner coroutine
     * and null is returned.
     */
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    @MainThread
    suspend fun getCurrentLocation(client: FusedLocationProviderClient, request: LocationRequest): Location? {
        LauncherUtil.assertMainThread()
        // Gives up after 10 seconds and returns null
        return withTimeoutOrNull(10_000) {
            suspendCancellableCoroutine<Location?> { cont ->
                val callback = object : LocationCallback() {
                    override fun onLocationResult(result: LocationResult?) {
                        cont.resume(result?.lastLocation)
                    }
                }
                // Registered before the request so that cancellation by the timeout or by the
                // caller unregisters the callback.
                cont.invokeOnCancellation { client.removeLocationUpdates(callback) }
                client.requestLocationUpdates(request, callback, Looper.getMainLooper())
            }
        }
    }

    /**
     * Unlike getCurrentLocation, this has no timeout and is not cancellable, so it suspends until
     * the lastLocation task completes.
     */
    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    suspend fun getLastLocation(client: FusedLocationProviderClient): Location? = suspendCoroutine<Location?> { cont ->
        addLocationListeners(client) { location ->
            cont.resume(location)
        }
    }

    fun hasLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * These values are what onRequestPermissionsResult and onActivityResult match requestCode
     * against.
     */
    const val LOCATION_PERMISSION_REQUEST_CODE = 5400
    const val REQUEST_ENABLE_GPS = 5403

    /**
     * Asks for a single update at balanced accuracy with a 10,000 ms interval, the same length as
     * getCurrentLocation's timeout.
     */
    fun createLocationRequest(): LocationRequest {
        return LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
            numUpdates = 1
            interval = 10000
        }
    }

    fun requestLocationPermission(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)
    }

    /**
     * Returns true when the code is the location request code, meaning the result was consumed
     * here, and false for any other code.
     */
    fun onRequestPermissionsResult(activity: Activity, appComponent: AppComponent, requestCode: Int, grantResults: IntArray): Boolean {
        return when (requestCode) {
            LOCATION_PERMISSION_REQUEST_CODE -> {
                // Only the first entry is read because exactly one permission is requested. An
                // empty array, as after an interrupted dialog, counts as denied.
                val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

                // When the database is not ready the result is dropped, yet true is still
                // returned.
                if (appComponent.coreScope.database.isReady()) {
                    appComponent.shortcutManager.weatherController?.onPermissionResult(activity, granted)
                }

                true
            }
            else -> false
        }
    }

    /**
     * The location is fetched again whatever resultCode the settings screen returned. The data
     * intent is not read.
     */
    fun onActivityResult(appComponent: AppComponent, activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        return when (requestCode) {
            REQUEST_ENABLE_GPS -> {
                appComponent.shortcutManager.weatherController?.updateCurrentLocation(activity)

                true
            }
            else -> false
        }
    }

}
