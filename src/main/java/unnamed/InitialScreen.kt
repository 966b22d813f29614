package unnamed

import dralalio.launcher.core.AppComponent

/**
 * The screen the home list has before [HomeScreenManager.setup] built the home screen: it shows
 * nothing, and the first switch to home replaces it.
 */
class InitialScreen(appComponent: AppComponent) : Section(appComponent, ScreenType.HOME)
