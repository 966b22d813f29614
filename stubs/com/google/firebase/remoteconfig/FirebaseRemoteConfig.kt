// Stand-in for Firebase Remote Config (not served on Maven Central). No remote config server is here:
// values come from the defaults the app sets, and a fetch fails, so nothing is ever activated over them.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.IOException

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, Any?>()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    val info: FirebaseRemoteConfigInfo get() = FirebaseRemoteConfigInfo(settings)

    fun setDefaults(values: Map<String, Any?>) {
        defaults.putAll(values)
    }

    fun setConfigSettings(settings: FirebaseRemoteConfigSettings) {
        this.settings = settings
    }

    fun getString(key: String): String = defaults[key]?.toString() ?: ""

    fun getLong(key: String): Long = when (val value = defaults[key]) {
        is Number -> value.toLong()
        is String -> value.toLongOrNull() ?: 0L
        else -> 0L
    }

    fun fetch(cacheExpirationSeconds: Long): Task<Void> =
        Tasks.forException(IOException("no remote config server"))

    fun activate(): Boolean = false

    companion object {
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}

class FirebaseRemoteConfigInfo(val configSettings: FirebaseRemoteConfigSettings)

class FirebaseRemoteConfigSettings private constructor(val isDeveloperModeEnabled: Boolean) {
    class Builder {
        private var developerMode = false

        fun setDeveloperModeEnabled(enabled: Boolean) = apply { developerMode = enabled }

        fun build() = FirebaseRemoteConfigSettings(developerMode)
    }
}
