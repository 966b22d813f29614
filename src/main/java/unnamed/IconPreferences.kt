package unnamed

import de.Maxr1998.modernpreferences.Preference
import dralalio.launcher.R
import dralalio.launcher.settings.LauncherSettings

/**
 * The entries LauncherSettings handles itself: a new custom category and the new year review.
 */
class IconPreferences(private val settings: LauncherSettings) {

    fun buildPreferences(screen: PreferenceScreenBuilder) {
        screen.addPreference(Preference("key_custom_category").apply {
            titleRes = R.string.pref_custom_category
            iconRes = R.drawable.ic_add_white_24dp
            setOnClickListener(settings)
        })
        screen.addPreference(Preference("key_new_year").apply {
            titleRes = R.string.pref_new_year
            setOnClickListener(settings)
        })
    }
}
