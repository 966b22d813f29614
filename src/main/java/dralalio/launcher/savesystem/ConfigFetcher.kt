/*
 * Fetches remote config values and activates them once the fetch succeeds; fetchConfig starts the
 * request and FetchCompleteListener applies the result.
 */
package dralalio.launcher.savesystem

import dralalio.launcher.core.AppComponent
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

object ConfigFetcher {

    fun fetchConfig(appComponent: AppComponent) {
        val remoteConfig = appComponent.remoteConfig
        var cacheExpiration: Long = 43200 // 12 hours

        // Developer mode uses a zero expiration, so every fetch skips the cached values.
        if (remoteConfig.info.configSettings.isDeveloperModeEnabled) {
            cacheExpiration = 0
        }

        remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(FetchCompleteListener(remoteConfig))
    }

    private class FetchCompleteListener(private val remoteConfig: FirebaseRemoteConfig)
            : OnCompleteListener<Void> {

        override fun onComplete(task: Task<Void>) {
            // A failed fetch activates nothing, so the previously active values stay in use.
            if (task.isSuccessful) {
                remoteConfig.activate()
            }
        }

    }

}
