/*
 * Builds the launcher's home-screen services on top of the shared base objects, runs their
 * start-up calls, and then exposes each object, often under several extra names, to the code that
 * reads it. Property initializers and the init block run top to bottom, so each service is built
 * after the ones passed to its constructor, and the init block runs only after all of them exist.
 * Most later members are getters or one-line functions that return an already built object, so
 * many names lead to one instance. AppDependencies carries the context, preferences, remote config
 * and startup snapshot that every layer is built from.
 */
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
import unnamed.signInToken

/**
 * Boot context that wires the launcher's home-screen subsystems on top of [ModuleHost].
 */
class BootContext(
    vb: AppDependencies,
) : ModuleHost(vb) {

    /* ================================================================ */
    /*  Properties                                                      */
    /* ================================================================ */

    private var settingsInstance: LauncherSettings? = null

    /**
     * Must stay declared above the init block, which calls its onStart, since initializers and
     * init blocks run in source order.
     */
    val backgroundManager = HomeSearchController(this)
    val widgetHost = WidgetManager.create(this)

    var shortcutManager = UpdateCallback(this)
    /**
     * Takes the inherited saveHelper; base class constructors finish before this class's
     * initializers run, so it already exists here.
     */
    var iconLoader = ToolbarViewModel(saveHelper)
    @JvmField
    var configLoader = HomeScreenManager(this)
    /**
     * Needs configLoader and iconLoader, so it must stay below both.
     */
    @JvmField
    var scrollbar = ScrollbarController(this, configLoader, iconLoader)
    /**
     * Built with shortcutManager from above; its checkForUpdates is called in the init block.
     */
    var updater = AppUpdater(this, shortcutManager)
    var notificationManager = NotificationDotsController(this)
    internal var themeManager = ActionsManager(this)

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
        // If release throws, the next line is skipped and getSettings keeps returning the old
        // instance.
        settingsInstance?.release()
        settingsInstance = null
    }

    /* ================================================================ */
    /*  Init                                                            */
    /* ================================================================ */

    init {
        // Runs during construction after every property above is built; httpClient, session and
        // searchSettings below are lazy and are not touched here.
        configLoader.initScreenState()

        backgroundManager.onStart()

        updater.checkForUpdates()
    }

    // stream
    val httpClient by lazy { okhttp3.OkHttpClient() }
    /**
     * Asks the package manager on each access instead of caching; firstInstallTime is in
     * milliseconds since the epoch.
     */
    val installTime: Long get() = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
    /**
     * Returns the inherited json codec object itself, not any session data.
     */
    fun userSession() = json

    /* ================================================================ */
    /*  The names files use for the graph's parts                       */
    /* ================================================================ */

    val coreScope: AppComponent get() = this
    val connectivityManager get() = iconCache
    val actionDispatcher get() = layoutCache
    /**
     * Its JVM getter is getPurchaseModel, which is why the function getPurchaseModel below carries
     * the JVM name purchaseModelOf.
     */
    val purchaseModel get() = exporter
    val widgetManager get() = widgetHost


    // purchase
    @JvmName("purchaseModelOf")
    fun getPurchaseModel() = exporter
    fun purchaseManager() = exporter
    val billing get() = exporter
    fun billing() = exporter
    /**
     * The property billing already compiles to a JVM getter named getBilling, so this function
     * gets the JVM name billingOf; Kotlin callers still write getBilling().
     */
    @JvmName("billingOf")
    fun getBilling() = exporter
    fun statsTracker() = analytics

    // tiles and icons
    val iconConfig get() = saveCore
    /**
     * Reads iconListCache from iconPack on each access.
     */
    val iconListCache get() = iconPack.iconListCache
    // dialogs, notifications
    val prefs get() = preferences
    val notificationCallback get() = notificationManager
    val feedManager get() = saveManager
    val favoritesMetrics get() = layoutMetrics
    fun metrics() = layoutMetrics
    /**
     * Reads cacheDao from the database each time it is read.
     */
    val shortcutProvider get() = database.cacheDao
    val busyIndicator get() = configLoader
    val userHandle get() = userManager
    fun getFonts() = appPreferences
    val radiantBitmap get() = saveHelper
    /**
     * Calls configLoader.adapter() on every read instead of keeping the result.
     */
    val adapter get() = configLoader.adapter()
    val search get() = backgroundManager
    val launcherSections get() = configLoader
    val navigator get() = gestures
    val tracker get() = analytics
    // widgets
    val appContext get() = context
    val cacheDao get() = saveStore
    val toolbarMarginVertical get() = userManager

    // settings
    val sharedPreferences get() = preferences
    val calendarManager get() = clock
    val colorManager get() = saveHelper
    val homeController get() = configLoader
    fun launcherUi() = actionDispatcher
    fun iconPacks() = iconPack
    fun iconLoader() = saveCore
    fun activityResolver() = saveSystem
    fun apps() = saveStore

    // weather
    val session by lazy { unnamed.ApiSession({ purchaseModel.signInToken() }) }
    fun layoutHelper() = layoutMetrics
    val uiController get() = configLoader
    // home: activity, screens, event hub, search
    fun getUiState() = gestures
    val dialogs get() = gestures
    val editor get() = configLoader
    val itemManager get() = backgroundManager
    fun getKeyboardController() = backgroundManager.keyboard
    /**
     * Returns null and does nothing when getHomeScreen gives null; otherwise refreshes the drawer.
     */
    fun refresh() = configLoader.getHomeScreen()?.refreshDrawer()
    val dialogHelper get() = notificationManager
    val sesameIntegration get() = sesame
    val itemInfo get() = scrollbar
    val widgetHelper get() = widgetHost
    val wallpaperController get() = saveHelper
    /**
     * Unlike refresh, this goes through homeScreen() with no null check and reads mostUsedManager
     * on each access.
     */
    val mostUsedUrlManager get() = configLoader.homeScreen().mostUsedManager
    val sectionObserver get() = iconLoader
    val dragRules get() = configLoader
    val infoPrompts get() = configLoader
    val sectionLabels get() = configLoader
    val homeScreenManager get() = saveManager
    val shortcutConfigurator get() = saveSystem
    val appsPage get() = saveStore
    fun storage() = saveManager
    fun model() = saveManager
    fun getModel() = saveManager
    fun clockConfig() = layoutMetrics
    fun getSearchState() = backgroundManager.keyboard
    fun getSearchHistory() = analytics
    fun getRecents() = appManager
    fun getShortcutStore() = saveStore
    fun getSyncManager() = analytics

    // first start
    fun getRepository() = saveManager
    fun getStats() = analytics

    // sesame
    val core: AppComponent get() = this
    val launcher get() = context
    val updateInfo get() = actionDispatcher
    val homeActivity get() = gestures.activity
    fun dispatchers() = actionDispatcher
    fun getHomeScreen() = configLoader.homeScreen()
    fun packageMonitor() = packageMonitor
    fun context() = context
    fun saveSystem() = saveStore
    val moveTileManager get() = configLoader
    /**
     * activity, activityContext, actionContext, actionReceiver and queue all resolve to
     * actionDispatcher, which itself returns the inherited layoutCache.
     */
    val activity get() = actionDispatcher
    val activityContext get() = actionDispatcher
    val actionContext get() = actionDispatcher
    val actionReceiver get() = actionDispatcher
    val queue get() = actionDispatcher

    // the custom icon screens keep search from showing as they come back, and run their search
    val uiSettings get() = backgroundManager
    /**
     * Created on first read and reused after that, unlike iconSizeStore below.
     */
    val searchSettings by lazy { unnamed.SearchSettings(this) }

    // lists
    val dragController get() = actionDispatcher
    // the launcher apps service, the loaded items, the users
    val queryFlags get() = saveSystem.launcherAppsService
    fun getPackageNames() = saveSystem.launcherAppsService
    /**
     * Returns saveSystem, not Android's PackageManager; installTime uses context.packageManager
     * instead.
     */
    val packageManager get() = saveSystem
    val cache get() = saveStore
    fun database() = database
    val profile get() = userManager
    val userProfiles get() = userManager
    val itemStore get() = saveStore

    // scrollbar: the Java controller reads the font manager under this name
    fun getFontProvider() = appPreferences

    val weatherLocation get() = shortcutManager
    /**
     * A getter with no backing field, so every read builds a new IconSizeStore over saveCore.
     */
    val iconSizeStore get() = unnamed.IconSizeStore(saveCore)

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
