package dralalio.launcher.core

import android.content.Context
import android.content.SharedPreferences

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import dralalio.launcher.icon.IconPack
import dralalio.launcher.notification.NotificationDotsController
import dralalio.launcher.savesystem.sql.DataBase
import dralalio.launcher.scrollbar.ScrollbarController
import dralalio.launcher.settings.LauncherSettings
import dralalio.launcher.widget.WidgetManager

import unnamed.ActionsManager
import unnamed.AppUpdater
import unnamed.HomeScreenManager
import unnamed.HomeSearchController
import unnamed.ToolbarViewModel
import unnamed.UpdateCallback

/**
 * Boot context that wires the launcher's home-screen subsystems on top of [ModuleHost].
 */
open class BootContext(
    vb: AppDependencies,
) : ModuleHost(vb) {

    /* ================================================================ */
    /*  Properties                                                      */
    /* ================================================================ */

    private var settingsInstance: LauncherSettings? = null

    val backgroundManager = HomeSearchController(this)
    val widgetHost = WidgetManager.create(this)

    var shortcutManager = UpdateCallback(this)
    var iconLoader = ToolbarViewModel(saveHelper)
    var configLoader = HomeScreenManager(this)
    var scrollbar = ScrollbarController(this, configLoader, iconLoader)
    var updater = AppUpdater(this, shortcutManager)
    var notificationManager = NotificationDotsController(this)
    var themeManager = ActionsManager(this)

    /** Icon pack instance shared through this boot context. */
    val iconPack = IconPack(this)

    /**
     * Returns the cached [LauncherSettings], creating it on first access.
     */
    fun getSettings(): LauncherSettings = settingsInstance ?: LauncherSettings(this).also { settingsInstance = it }

    /**
     * Releases the cached [LauncherSettings], if any, and drops the reference so the next
     * [getSettings] call builds a new instance.
     */
    fun releaseSettings() {
        settingsInstance?.release()
        settingsInstance = null
    }

    /* ================================================================ */
    /*  Init                                                            */
    /* ================================================================ */

    init {
        configLoader.initScreenState()

        backgroundManager.onStart()

        updater.checkForUpdates()
    }

    // stream
    val httpClient by lazy { okhttp3.OkHttpClient() }
    val installTime: Long get() = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    fun userSession() = json

    /* ================================================================ */
    /*  Dependency holder                                               */
    /* ================================================================ */

    /**
     * Construction-time inputs shared by the boot context and its base classes.
     */
    class AppDependencies(
        /** The Android context. */
        val context: Context,

        /** The launcher's shared preferences. */
        val preferences: SharedPreferences,

        /** Remote configuration instance. */
        val remoteConfig: FirebaseRemoteConfig,

        /** Data read once from the database at startup; see [DataSnapshot]. */
        val snapshot: DataSnapshot,
    ) {
        /** The database handle taken from [snapshot]. */
        val database: DataBase = snapshot.database
    }
}
