package unnamed

import dralalio.launcher.core.AppComponent

/** Where an item was opened from, as analytics logs it: the screen and the section of its row. */
object ItemLocation {
    fun getLocation(launcher: AppComponent, item: AppItem): String =
            launcher.configLoader.screenType().toString() + ":" + item.section.type
}
