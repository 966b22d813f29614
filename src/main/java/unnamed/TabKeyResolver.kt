/*
 * Maps the current screen type, and on the home screen the kind of placement, to a string key.
 */
package unnamed

import dralalio.launcher.core.AppComponent

object TabKeyResolver {
    /**
     * Dispatches on configLoader.flags; unlisted screen types give "unknown".
     */
    fun getTabKey(component: AppComponent, hsi: Placement) = when (component.configLoader.flags) {
        // PromptItem is tested before Layoutable, so an item matching both gets home_tutorial.
        ScreenType.HOME -> when (hsi) {
            is PromptItem -> "home_tutorial"
            is Layoutable -> when (hsi.sectionType()) {
                // Sections 4 and 6 share home_media, 5 and 10 share home_warning; others, such as
                // 2, give home_misc.
                1 -> "home_clock"
                4 -> "home_media"
                5 -> "home_warning"
                6 -> "home_media"
                8 -> "home_favorite"
                10 -> "home_warning"
                11 -> "home_prediction"
                else -> "home_misc"
            }
            else -> "home_misc"
        }
        ScreenType.BLACKLIST -> "blacklist"
        ScreenType.SEARCH -> "search"
        ScreenType.ALL -> "all"
        else -> "unknown"
    }
}

