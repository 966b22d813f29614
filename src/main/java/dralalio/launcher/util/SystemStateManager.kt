/*
 * Builds a fingerprint from the locale, storage id, SDK level and a format number, compares it
 * with the copy stored in preferences, and writes it back when it differs. The companion keeps a
 * separate timestamp in preferences that is created on first read and renewed by the update calls,
 * and several aliases return or renew that same value.
 */
package dralalio.launcher.util

import android.os.Build
import dralalio.launcher.core.CoreScope
import java.util.Locale

/**
 * Detects changes of locale, storage id or SDK level since the state was last saved.
 */
class SystemStateManager(private val scope: CoreScope) {
    /**
     * This is computed once per instance, so a locale change after construction is not seen by
     * that instance.
     */
    private val systemState = buildSystemState()

    private fun buildSystemState(): String {
        // From SDK 24 this covers every configured locale as language tags, such as "en-US,de-DE",
        // and older versions use only the default locale, such as "en_US".
        val locale = if (VersionChecks.sdkAtLeast24) {
            scope.context.resources.configuration.locales.toLanguageTags()
        } else {
            Locale.getDefault().toString()
        }
        val storageId = scope.storage.id
        val apiLevel = Build.VERSION.SDK_INT
        // Raising this number makes every device report a change once.
        val systemStateVersion = 1
        return "$locale-$storageId-$apiLevel-$systemStateVersion"
    }

    fun isSystemStateChanged(): Boolean {
        val savedSystemState = scope.preferences.getString("dralalio.launcher.key.SYSTEM_STATE", null)
        return systemState != savedSystemState
    }

    fun saveSystemState() {
        // The write is skipped when the stored copy already matches.
        if (!isSystemStateChanged()) return
        scope.preferences.edit().putString("dralalio.launcher.key.SYSTEM_STATE", systemState).apply()
    }

    /** After labels were reloaded for the new state. */
    fun notifyChanged() = saveSystemState()

    companion object {
        // The names the tasks use: the time the app rows were last rewritten
        fun systemState(scope: CoreScope) = getLastUpdatedDbTime(scope)
        fun currentProfileId(scope: CoreScope) = getLastUpdatedDbTime(scope)
        fun markStarted(scope: CoreScope) = updateLastUpdatedDbTime(scope)
        fun initialize(scope: CoreScope) = updateLastUpdatedDbTime(scope)

        fun getLastUpdatedDbTime(scope: CoreScope): Long {
            // Zero counts as unset, so the first read stores the current time and returns it.
            return scope.preferences.getLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", 0L).takeIf {
                it != 0L
            } ?: updateLastUpdatedDbTime(scope)
        }

        fun updateLastUpdatedDbTime(scope: CoreScope): Long {
            val time = System.currentTimeMillis()
            // apply writes in the background, and the returned time is what later reads see.
            scope.preferences.edit().putLong("dralalio.launcher.key.LAST_UPDATED_DB_TIME", time).apply()
            return time
        }
    }
}
