package unnamed

import dralalio.launcher.core.AppComponent

/**
 * Where an item was opened from, as analytics logs it: the screen, and the section of the row when it
 * was opened from one.
 */
object ItemLocation {
    fun getLocation(launcher: AppComponent, item: AppItem?): String {
        val screen = launcher.configLoader.screenType().toString()
        return if (item != null) screen + ":" + item.section.type else screen
    }
}
