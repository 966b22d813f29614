/*
 * Builds the launcher's settings list as one PreferencesAdapter and routes clicks, switch toggles
 * and shared-preference changes either to the section builders or to outward events. Creating the
 * object registers it as a shared-preference listener, so release must be called to unregister it.
 * A changed key refreshes a summary on the matching section, and some keys are also posted to the
 * appearance section's changed-keys event. Clicks and toggles whose key is not handled here throw
 * SwitchCaseException.
 */
package dralalio.launcher.settings

import android.content.SharedPreferences
import dralalio.launcher.R
import dralalio.launcher.core.AppComponent
import dralalio.launcher.util.SettingsStore
import dralalio.launcher.util.SingleLiveEvent
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.UrlLauncher
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferencesAdapter
import de.Maxr1998.modernpreferences.preferences.TwoStatePreference
import java.lang.ref.WeakReference
import unnamed.ActionType
import unnamed.FeaturesPreferenceBuilder
import unnamed.HelpPreferences
import unnamed.IconPackChangedEvent
import unnamed.IconPreferences
import unnamed.LooksPreferences
import unnamed.PreferenceScreenBuilders

class LauncherSettings(
        val launcher: AppComponent
) : Preference.OnClickListener, TwoStatePreference.OnCheckedChangeListener,
        SharedPreferences.OnSharedPreferenceChangeListener {
    private val preferences = launcher.sharedPreferences

    /**
     * Receives keys posted by clicks on the custom-category and new-year items, and the
     * GOOGLE_BUTTON key when that switch is turned on.
     */
    val categoryKeys = SingleLiveEvent<String>()
    /**
     * Carries ActionType requests; LAUNCH_PRO_UPGRADE is posted both by the upgrade item and by
     * runIfProUnlocked when pro is locked.
     */
    val events = SettingsStore()

    private val weatherPreference = FeaturesPreferenceBuilder(this)
    val appearancePreference = LooksPreferences(this)
    private val iconPreference = IconPreferences(this)
    private val helpPreference = HelpPreferences(this)

    /**
     * Sections add their items in this order: features, looks, the upgrade and help items, then
     * the icon and help sections, with dividers turned off.
     */
    val screen: PreferencesAdapter = PreferencesAdapter().apply {
        add(PreferenceScreenBuilders.PreferenceScreenBuilder(launcher.context).apply {
            dividers = false

            weatherPreference.buildPreferences(this)

            appearancePreference.addLooksScreen(this)

            +Preference("KEY_NIAGARA_PRO").apply {
                titleRes = R.string.purchase_pro_title
                iconRes = R.drawable.ic_outline_niagara
                setClickListener(this@LauncherSettings)
            }

            +Preference("key_help").apply {
                titleRes = R.string.pref_category_help
                iconRes = R.drawable.ic_help_outline_white_24dp
                setClickListener(this@LauncherSettings)
            }
            iconPreference.buildPreferences(this)
            helpPreference.buildPreferences(this)
        }.build())
    }

    /**
     * Runs after screen is built, because property initializers run first, so change callbacks
     * only reach sections that already exist.
     */
    init {
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Call this when the settings are discarded; otherwise the shared preferences keep this
     * listener registered.
     */
    fun release() {
        launcher.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    fun updateWeather() {
        weatherPreference.refreshWeatherSwitch()
    }

    fun refreshAppearance() {
        appearancePreference.updateFontSummary()
    }

    override
    /**
     * Unlisted keys, including null, are ignored. DARK_TEXT_MODE both refreshes a summary and
     * posts its key, while ICON_PACK_PACKAGE only posts its key.
     */
    fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        when (key) {
            "dralalio.launcher.key.ICON_PACK_LABEL" -> appearancePreference.updateIconPackSummary()
            "dralalio.launcher.key.WEATHER_LOCATION_NAME" -> weatherPreference.updateLocationSummary()
            "dralalio.launcher.key.DARK_BACKGROUND_MODE" -> appearancePreference.updateBackgroundColorSummary()
            "dralalio.launcher.key.DARK_TEXT_MODE" -> {
                appearancePreference.updateTextThemeSummary()
                appearancePreference.getChangedKeys().setPendingValue("dralalio.launcher.key.DARK_TEXT_MODE")
            }
            "dralalio.launcher.key.USE_METRIC_UNITS" -> weatherPreference.updateTemperatureUnitsSummary()
            "dralalio.launcher.key.ICON_PACK_PACKAGE" ->
                appearancePreference.getChangedKeys().setPendingValue("dralalio.launcher.key.ICON_PACK_PACKAGE")
        }
    }

    override
    /**
     * Every handled click returns false. An unknown key throws, so each preference given this
     * listener must have a branch here.
     */
    fun onClick(preference: Preference, holder: PreferencesAdapter.ViewHolder) = when (preference.key) {
        "key_custom_category", "key_new_year" -> {
            categoryKeys.setPendingValue(preference.key)
            false
        }
        "key_help" -> {
            UrlLauncher.openInCustomTab(launcher.context, "https://help.docs.example")
            false
        }
        "KEY_NIAGARA_PRO" -> {
            events.setPendingValue(ActionType.LAUNCH_PRO_UPGRADE)
            false
        }
        else -> throw SwitchCaseException(preference.key)
    }

    override
    /**
     * The result is the value of the chosen branch: true for most keys, runIfProUnlocked's result
     * for the status bar and battery keys, and whatever sesame.onToggled returns for KEY_SESAME.
     */
    fun onCheckedChanged(preference: TwoStatePreference, holder: PreferencesAdapter.ViewHolder?, newValue: Boolean) = run {
        @Suppress("UNUSED_VARIABLE")
        val message = "New value: $newValue"
        when (preference.key) {
            "dralalio.launcher.key.GOOGLE_BUTTON" -> {
                // The key is posted only when the switch is enabled, but the analytics event is
                // logged for both states.
                if (newValue) {
                    categoryKeys.setPendingValue("dralalio.launcher.key.GOOGLE_BUTTON")
                }
                launcher.analytics.logEvent(if (newValue) "google_button_enabled" else "google_button_disabled")
                true
            }
            "dralalio.launcher.key.HIDE_STATUS_BAR", "dralalio.launcher.key.SHOW_BATTERY" -> runIfProUnlocked()
            "dralalio.launcher.key.HIDE_SCROLLBAR_IN_HOME" -> {
                launcher.scrollbar.setHidden(newValue)
                true
            }
            "dralalio.launcher.key.USE_ROUND_ICONS" -> {
                IconPackChangedEvent(launcher, IconPackChangedEvent.Target.APP_ICONS)
                true
            }
            "dralalio.launcher.key.WEATHER_ENABLED" -> {
                true
            }
            "KEY_SESAME" -> {
                // The preference is wrapped in a WeakReference, so holding it there does not keep
                // the preference reachable.
                launcher.sesame.onToggled(newValue, WeakReference(preference))
            }
            else -> throw SwitchCaseException(preference.key)
        }
    }

    /**
     * When pro is unlocked, this runs g and returns true. Otherwise it skips g, posts an upgrade
     * request and returns false. With the default g, a call just checks the status and prompts.
     */
    fun runIfProUnlocked(g: () -> Unit = {}): Boolean = if (launcher.billing.proStatus.isProUnlocked) {
        g()
        true
    } else {
        events.setPendingValue(ActionType.LAUNCH_PRO_UPGRADE)
        false
    }
}
