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

    // tiles and icons
    val iconConfig get() = saveCore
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
