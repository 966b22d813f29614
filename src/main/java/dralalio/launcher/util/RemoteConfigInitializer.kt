/*
 * Sets up Firebase Remote Config on the IO dispatcher and hands it back as a Deferred started in
 * the given scope. It initializes the Firebase app, registers in-app defaults for the minimum and
 * blacklisted versions, the download link and the purchase SKUs, and applies settings whose
 * developer mode comes from debugMode.
 */
package dralalio.launcher.util

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import java.util.HashMap

object RemoteConfigInitializer {

    private val debugMode: Boolean = false

    fun createRemoteConfigAsync(context: Context, scope: CoroutineScope) = scope.async(Dispatchers.IO) {

        FirebaseApp.initializeApp(context)

        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val defaultConfig = HashMap<String, Any?>()
        defaultConfig["min_version"] = 0L
        defaultConfig["blacklisted_versions"] = ""
        defaultConfig["external_download_link"] = "https://downloads.example/releases"
        defaultConfig["sku_iap"] = "1.iap.pro.lifetime"
        defaultConfig["sku_sub"] = "3.sub.pro.yearly"

        val settings = FirebaseRemoteConfigSettings.Builder().run {
            setDeveloperModeEnabled(debugMode)
            build()
        }

        // These defaults are what the config returns for these keys until fetched values are
        // activated.
        remoteConfig.setDefaults(defaultConfig)
        remoteConfig.setConfigSettings(settings)

        return@async remoteConfig
    }

}
