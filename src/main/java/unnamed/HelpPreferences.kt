package unnamed

import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferencesAdapter
import dralalio.launcher.R
import dralalio.launcher.settings.LauncherSettings

/**
 * The help part of the settings: feedback by mail, the community links and the advanced screen.
 */
class HelpPreferences(private val settings: LauncherSettings) : Preference.OnClickListener {

    override fun onClick(preference: Preference, holder: PreferencesAdapter.ViewHolder): Boolean {
        // SettingsActivity opens the feedback mail for this key
        settings.categoryKeys.setPendingValue(preference.key)
        return false
    }

    fun buildPreferences(screen: PreferenceScreenBuilder) {
        screen.addPreference(Preference("key_mail").apply {
            titleRes = R.string.pref_mail
            iconRes = R.drawable.ic_mail_outline_white_24dp
            setOnClickListener(this@HelpPreferences)
        })
        CommunityPreferences(settings).addCommunityCategory(screen)
        AdvancedPreferenceClickHandler(settings).populatePreferences(screen)
    }
}
