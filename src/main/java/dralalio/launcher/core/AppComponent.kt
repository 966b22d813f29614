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

    fun getSesame() = sesame

    // home: activity, screens, event hub, search
    fun getContext() = context
    fun getPreferences() = preferences
    fun getUiState() = gestures
    val dialogs get() = gestures
    val editor get() = configLoader
    fun getSession() = backgroundManager
    val itemManager get() = backgroundManager
    fun getKeyboardController() = backgroundManager.keyboard
    fun refresh() = configLoader.getHomeScreen()?.refreshDrawer()
    val dialogHelper get() = notificationManager
    val sesameIntegration get() = sesame
    val itemInfo get() = scrollbar
    val widgetHelper get() = widgetHost
    val wallpaperController get() = saveHelper
    fun getScheduler() = scheduler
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
