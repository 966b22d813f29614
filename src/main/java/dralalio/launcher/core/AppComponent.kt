package dralalio.launcher.core

/**
 * The launcher's one graph, built once by [BootManager]: [CoreScope] → [CoreSession] → [ModuleGraph] →
 * [BootContext]. The boot context is the graph every caller gets; the names files use for its parts are
 * members of [BootContext].
 */
typealias AppComponent = BootContext

// Getter-style names of the chain's properties (as members they would clash with the properties' getters)
fun AppComponent.getSesame() = sesame
fun AppComponent.getContext() = context
fun AppComponent.getPreferences() = preferences
fun AppComponent.getSession() = backgroundManager
fun AppComponent.getScheduler() = scheduler
fun AppComponent.getHomeActivity() = gestures.activity
fun AppComponent.getSharedPreferences() = preferences
fun AppComponent.getFeedManager() = saveManager
// the clock ticks with the scheduler's minute ticks
fun CoreScope.getTicker() = scheduler
// the colour settings are built in CoreSession and hold the graph as its CoreScope; they recreate
// the activities through the event hub, also when the wallpaper turns the text on it dark or light
val CoreScope.activityController get() = layoutCache
val CoreScope.model get() = layoutCache

typealias ModuleHost = ModuleGraph
typealias BaseGraph = CoreSession
typealias SaveScope = CoreSession
typealias DbSnapshot = DataSnapshot
typealias Launcher = AppComponent
typealias LauncherCore = AppComponent
typealias AppCore = AppComponent
typealias SaveCore = AppComponent
typealias UiContext = AppComponent
typealias Dependencies = AppComponent

// the search state a custom icon search shows and locks (BootContext.getSettings() is the settings screen's)
val AppComponent.settings get() = searchSettings
