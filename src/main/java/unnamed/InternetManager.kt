/*
 * Reports whether the device has an internet-capable network, opens the system connectivity or
 * Wi-Fi settings, and lets coroutines suspend until internet arrives. waitForInternet returns at
 * once when isConnected is true. Otherwise it registers a OneShotNetworkCallback, which
 * unregisters itself on the first available network and resumes the waiting coroutine. The manager
 * is itself a NetworkCallback whose onAvailable runs the listeners held in its list.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import dralalio.launcher.util.LauncherUtil
import dralalio.launcher.util.VersionChecks
import dralalio.launcher.util.addLaunchFlags
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class InternetManager(val context: Context, private val coroutineScope: CoroutineScope) :
    NetworkCallback() {
    /**
     * Fetched on first use; OneShotNetworkCallback reaches it through outer to unregister itself.
     */
    private val connectivityManager: ConnectivityManager by lazy {
        context.getSystemService(
            Context.CONNECTIVITY_SERVICE
        ) as ConnectivityManager
    }

    private val listeners: MutableList<ChangeListener> by lazy {
        ArrayList<ChangeListener>(
            1
        )
    }

    fun openInternetSettings() {
        // API 29 and later show the internet connectivity panel, older releases the Wi-Fi settings
        // screen.
        val intent =
            Intent(if (VersionChecks.sdkAtLeast29) Settings.Panel.ACTION_INTERNET_CONNECTIVITY else Settings.ACTION_WIFI_SETTINGS)
        if (!VersionChecks.sdkAtLeast29) {
            addLaunchFlags(intent, true)
        } else {
            // NEW_TASK is needed because context may not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    fun interface ChangeListener {
        fun onChanged()
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // Notify the pending listeners once on the main thread, then forget them
        coroutineScope.launch {
            withContext(Dispatchers.Main) {
                LauncherUtil.assertMainThread()
                for (listener in listeners) {
                    listener.onChanged()
                }
                listeners.clear()
            }
        }
    }

    fun isConnected(): Boolean {
        return if (VersionChecks.sdkAtLeastMarshmallow) {
            // A missing active network or missing capabilities both give false, as does a network
            // without NET_CAPABILITY_INTERNET.
            val networkCapabilities =
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    ?: return false
            networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } else {
            // A Wi-Fi, mobile or Ethernet network counts as connected, with no check that it
            // actually reaches the internet; any other type returns false.
            val info = connectivityManager.activeNetworkInfo ?: return false
            @Suppress("DEPRECATION") val type = info.type
            @Suppress("DEPRECATION")
            listOf(
                ConnectivityManager.TYPE_WIFI,
                ConnectivityManager.TYPE_MOBILE,
                ConnectivityManager.TYPE_ETHERNET,
            ).contains(type)
        }
    }

    suspend fun waitForInternet() {
        // The assertion requires callers on the main thread, and the coroutine resumes on the main
        // looper.
        LauncherUtil.assertMainThread()
        waitForInternet(Looper.getMainLooper())
    }

    suspend fun waitForInternet(looper: Looper?) {
        // Returning early avoids registering a callback when a connection already exists.
        if (isConnected()) {
            return
        }
        suspendCancellableCoroutine<Unit> { cont ->
            val request =
                NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build()
            val callback = OneShotNetworkCallback(cont, this, looper)
            connectivityManager.registerNetworkCallback(request, callback)
            // Cancellation unregisters the callback; unregistering a callback that is no longer
            // registered, for example one already removed by onAvailable, throws
            // IllegalArgumentException.
            cont.invokeOnCancellation {
                try {
                    connectivityManager.unregisterNetworkCallback(callback)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
        }
    }

    class OneShotNetworkCallback(
        private val continuation: CancellableContinuation<Unit>,
        private val outer: InternetManager,
        private val looper: Looper?
    ) : NetworkCallback() {
        // Guards against resuming the continuation more than once
        private var called = false

        override fun onAvailable(network: Network) {
            // Unregistering first stops further deliveries; the flag covers a second onAvailable
            // that arrives before removal takes effect.
            outer.connectivityManager.unregisterNetworkCallback(this)
            if (called) return
            called = true
            // A null looper resumes on the thread that delivered the callback; otherwise the
            // resume is posted to the given looper.
            if (looper == null) {
                continuation.resume(Unit)
            } else {
                Handler(looper).post {
                    continuation.resume(Unit)
                }
            }
        }

    }
}
