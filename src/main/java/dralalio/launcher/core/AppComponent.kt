package dralalio.launcher.core

/**
 * The launcher's one graph, built once by [BootManager]: [CoreScope] → [CoreSession] → [BootContext] →
 * [ModuleGraph] → [AppComponent]. Files reach its parts under the names below.
 */
class AppComponent(dependencies: BootContext.AppDependencies) : ModuleGraph(dependencies) {
    val coreScope: AppComponent get() = this
    val layoutMetrics get() = settingsStore
    val userManager get() = dispatchers
    val analytics get() = pageManager
    val connectivityManager get() = iconCache
    val actionDispatcher get() = layoutCache
    val purchaseModel get() = exporter
    val widgetManager get() = widgetHost


    // tiles and icons
    val iconConfig get() = saveCore
    // dialogs, notifications
    val prefs get() = preferences
    val notificationCallback get() = notificationManager
    val feedManager get() = saveManager
    val favoritesMetrics get() = settingsStore
    fun metrics() = settingsStore
    // widgets
    val appContext get() = context

    // settings
    val sharedPreferences get() = preferences
    val calendarManager get() = disposable
    val colorManager get() = saveHelper

    // weather
    val session by lazy { unnamed.ApiSession(preferences) }
    // home: activity, screens, event hub, search
    fun getUiState() = gestures
    val dialogs get() = gestures
    val editor get() = configLoader
    val itemManager get() = backgroundManager
    fun getKeyboardController() = backgroundManager.keyboard
    fun refresh() = configLoader.getHomeScreen()?.refreshDrawer()
    val dialogHelper get() = notificationManager
    val sesameIntegration get() = sesame
    val itemInfo get() = scrollbar
    val widgetHelper get() = widgetHost
    val wallpaperController get() = saveHelper

    // first start
    fun getRepository() = saveManager
    fun getStats() = analytics

    // sesame
    val core: AppComponent get() = this
    val launcher get() = context
    val appManager get() = sparseIntArraySerializer
    val updateInfo get() = actionDispatcher
    val homeActivity get() = gestures.activity
    fun getHomeActivity() = gestures.activity
    fun dispatchers() = actionDispatcher
    fun getSharedPreferences() = preferences
    fun getHomeScreen() = configLoader.homeScreen()
    fun getCoreScope() = coreScope
    fun getDatabase() = database
    fun getFeedManager() = saveManager
    fun packageMonitor() = packageMonitor
    fun context() = context
    fun saveSystem() = saveSystem
    val moveTileManager get() = configLoader
    val activity get() = actionDispatcher
    val activityContext get() = actionDispatcher
    val actionContext get() = actionDispatcher
    val actionReceiver get() = actionDispatcher
    val queue get() = actionDispatcher
}

// Getter-style names of the chain's properties (as members they would clash with the properties' getters)
fun AppComponent.getSesame() = sesame
fun AppComponent.getContext() = context
fun AppComponent.getPreferences() = preferences
fun AppComponent.getSession() = backgroundManager
fun AppComponent.getScheduler() = scheduler

typealias ModuleHost = CoreSession
typealias BaseGraph = BootContext
typealias SaveScope = CoreSession
typealias DbSnapshot = DataSnapshot
typealias Launcher = AppComponent
typealias LauncherCore = AppComponent
typealias AppCore = AppComponent
typealias SaveCore = AppComponent
typealias UiContext = AppComponent
typealias Dependencies = AppComponent
