package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

import kotlinx.coroutines.CoroutineScope

internal class SharedPrefsLoader(
    private val context: Context
) : suspend (CoroutineScope) -> SharedPreferences {

    override suspend fun invoke(scope: CoroutineScope): SharedPreferences {
        val provider = PreferenceManager.getDefaultSharedPreferences(context)
        // Reading a key makes the preferences file load here; the value itself is not used
        provider.getInt("dralalio.launcher.key.BOOT_STATE", 0)
        return provider
    }
}
