package unnamed

import android.content.Context
import android.content.res.Configuration

/** Tells whether the system dark theme (night UI mode) is in effect. */
object DarkThemeHelper {

    fun isDarkThemeActive(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES

    /**
     * The purchase screen's question: with the dark theme its system bars carry light content,
     * with the light theme the navigation bar gets dark icons.
     */
    fun isDarkText(context: Context): Boolean = isDarkThemeActive(context)
}

/** The same helper, under the name the purchase screen imports. */
typealias ThemeHelper = DarkThemeHelper
