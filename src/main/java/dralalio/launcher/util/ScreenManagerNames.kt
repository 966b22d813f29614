package dralalio.launcher.util

import unnamed.HomeScreenManager
import unnamed.Screen

// The screen the cache actions act on: the screen manager's active screen.
val HomeScreenManager.pageManager: Screen get() = activeScreen()
