package unnamed

import de.Maxr1998.modernpreferences.Preference
import dralalio.launcher.R
import dralalio.launcher.settings.LauncherSettings

/**
 * The entries LauncherSettings handles itself: the new year review (the custom category row is left out, see README).
 */
class IconPreferences(private val settings: LauncherSettings) {

    fun buildPreferences(screen: PreferenceScreenBuilder) {
        screen.addPreference(Preference("key_new_year").apply {
            titleRes = R.string.pref_new_year
            setOnClickListener(settings)
        })
    }
}
