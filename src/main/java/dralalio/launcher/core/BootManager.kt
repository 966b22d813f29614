/*
 * Starts three loads in the background as soon as a BootManager is built: remote config, shared
 * preferences and a database snapshot, held as deferreds by PendingConfig. finishOnMainThread
 * blocks until all three arrive and builds an AppComponent from them. It then touches a few
 * members, fetches config and upgrades stored preferences. Only after that does it read the boot
 * state, which picks between onboarding and a normal start that saves the store and may refresh
 * labels.
 */
package dralalio.launcher.core

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import dralalio.launcher.savesystem.ConfigFetcher
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.RemoteConfigInitializer
import dralalio.launcher.util.SystemStateManager
import dralalio.launcher.util.VersionChecks
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import dralalio.launcher.settings.LauncherSettings
import unnamed.ActionDispatcher
import unnamed.ActionType
import unnamed.FeedData
import unnamed.IconPackChangedEvent
import unnamed.OnboardingPresenter

class BootManager(context: Context) : CoroutineScope by MainScope() {
    /**
     * Keeping the application context means the deferred work started below, which can outlive the
     * caller, does not hold on to an Activity that was passed in.
     */
    private val context: Context = if (context is Application) context else context.applicationContext

    /**
     * This is declared after context because property initializers run in order. The loads start
     * here, during construction, not when the graph is requested.
     */
    private val pendingConfig = createPendingConfig(this.context)

    /**
     * runBlocking holds the calling thread until the three loads finish and every step below has
     * run, so the returned component is fully set up.
     */
    fun finishOnMainThread(): AppComponent = runBlocking {
        val deps = pendingConfig.await()
        val baseComponent = AppComponent(deps)
        val context = baseComponent.context

        ActionDispatcher.dispatch(context, ActionType.CLEAR_WALLPAPER_OFFSETS)
        // Called only for their side effects; the results are not used here.
        baseComponent.coreScope.iconCache
        baseComponent.coreScope.json

        baseComponent.notificationManager.refresh()

        ConfigFetcher.fetchConfig(baseComponent)

        migrate(baseComponent)

        // OnboardingPresenter and IconPackChangedEvent are constructed and dropped, so any effect
        // they have comes from their constructors.
        if (needsSetup(baseComponent)) {
            OnboardingPresenter(baseComponent, FeatureFlags.forceFirstRun)
        } else {
            baseComponent.saveStore.save()
            if (SystemStateManager(baseComponent).isSystemStateChanged()) {
                IconPackChangedEvent(baseComponent, IconPackChangedEvent.Target.ALL_LABELS)
            }
        }

        baseComponent
    }

    /** Builds the graph; called once by [LauncherApplication.getOrCreateGraph]. */
    fun createGraph(): AppComponent = finishOnMainThread()

    /**
     * Each async call starts at once on the IO dispatcher as a child of this MainScope. The
     * arguments follow PendingConfig's order: remote config, preferences, snapshot.
     */
    private fun createPendingConfig(context: Context) = PendingConfig(
        context,
        RemoteConfigInitializer.createRemoteConfigAsync(context, this),
        async(Dispatchers.IO, block = SharedPrefsLoader(context)),
        async(Dispatchers.IO, block = DbPreloader(context))
    )

    private fun migrate(baseComponent: AppComponent) {
        val versionName = readVersion(baseComponent)
        // Any stored version other than 373 goes through applyMigrations. For example, 150 runs
        // the steps for 153, 157, 161, 290 and 340, then stores 373.
        if (versionName != 373) {
            applyMigrations(baseComponent, versionName, 373)
        }
    }

    /**
     * The steps are cumulative thresholds, so an older version runs every later step in ascending
     * order. All edits share one editor and are written together by apply at the end. The
     * conditions read the stored values, not the pending edits.
     */
    private fun applyMigrations(baseComponent: AppComponent, versionName: Int, newVersionName: Int) {
        val editor = baseComponent.preferences.edit()

        if (versionName <= 119) {
            editor.remove("dralalio.launcher.key.HIGH_USAGE_COUNT")
        }

        if (versionName <= 120) {
            baseComponent.configLoader.getSettings().getStore().reset()
        }

        if (versionName <= 125 && !VersionChecks.sdkAtLeast25 && baseComponent.preferences.getBoolean(
                "dralalio.launcher.key.N_SHORTCUTS_INITIALIZED",
                false
            )
        ) {
            editor.putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", true)
            editor.putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
        }

        if (versionName <= 136) {
            editor.putBoolean("dralalio.launcher.key.BP_APP_SHORTCUTS_INITIALIZED", false)
            editor.putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
            IconPackChangedEvent(baseComponent, IconPackChangedEvent.Target.APP_ICONS)
        }

        if (versionName <= 140) {
            editor.putBoolean("dralalio.launcher.key.N_SHORTCUTS_INITIALIZED", false)
        }

        if (versionName <= 153) {
            editor.putBoolean("dralalio.launcher.key.WEATHER_ALLOW_LEGACY", true)
        }

        if (versionName <= 157) {
            editor.remove("dralalio.launcher.key.CHANGELOG_VERSION_CODE")
            editor.putInt("dralalio.launcher.key.CHANGELOG_VERSION_CODE", 156)
        }

        if (versionName <= 161) {
            editor.putBoolean("dralalio.launcher.key.NEW_YEAR_SPECIAL", true)
        }

        if (versionName < 290) {
            // The old limit setting is folded into SHOW_MOST_USED_APPS: a true limit hides the
            // list, and the old key is removed either way.
            if (baseComponent.preferences.getBoolean("dralalio.launcher.key.LIMIT_MOST_USED_APPS", false)) {
                editor.putBoolean("dralalio.launcher.key.SHOW_MOST_USED_APPS", false)
            }
            editor.remove("dralalio.launcher.key.LIMIT_MOST_USED_APPS")
        }

        if (versionName < 340) {
            IconPackChangedEvent(baseComponent, IconPackChangedEvent.Target.APP_FLAGS)
        }

        // Stamping 373 makes the check in migrate skip this work on the next boot.
        editor.putInt("dralalio.launcher.key.VERSION_NAME", newVersionName)
        editor.apply()
    }

    // With no stored version, the current one is stored and returned, so no migration runs.
    private fun readVersion(baseComponent: AppComponent): Int {
        val versionName = baseComponent.preferences.getInt("dralalio.launcher.key.VERSION_NAME", 0)
        if (versionName != 0) {
            return versionName
        }
        baseComponent.preferences.edit().putInt("dralalio.launcher.key.VERSION_NAME", 373).apply()
        return 373
    }

    /**
     * A BOOT_STATE of 0 means setup is needed, and 1 with forceFirstRun off means it is done. Any
     * other combination ends in IllegalStateException.
     */
    private fun needsSetup(baseComponent: AppComponent): Boolean {
        val state = baseComponent.preferences.getInt("dralalio.launcher.key.BOOT_STATE", 0)
        if (state == 1 && !FeatureFlags.forceFirstRun) {
            return false
        }
        if (state == 0) {
            return true
        }
        throw IllegalStateException("Check failed.")
    }

    class PendingConfig(
        private val context: Context,
        private val remoteConfig: Deferred<FirebaseRemoteConfig>,
        private val preferences: Deferred<SharedPreferences>,
        private val snapshot: Deferred<DbSnapshot>
    ) {
        /**
         * The three loads already run side by side, so awaiting them in turn takes about as long
         * as the slowest one.
         */
        suspend fun await(
        ) =
            BootContext.AppDependencies(context, preferences.await(),remoteConfig.await(), snapshot.await())
    }
}

/**
 * The store the migration of version 120 resets: the most used apps, which were ranked by the usage
 * threshold that version 119 dropped ("HIGH_USAGE_COUNT").
 */
private fun LauncherSettings.getStore(): FeedData = launcher.saveManager.favoritesFeed

/** Empties the feed, which is saved so. */
private fun FeedData.reset() = replaceItems(emptyList())
