/*
 * Builds the launcher's "features" settings subscreen and reacts to clicks on its entries.
 * buildPreferences nests three screens (features, home widget, and weather for pro licences) and
 * adds each child's built result to its parent. Most entries register this object as their click
 * listener; onClick then dispatches on the preference key, either handing the key to
 * launcherSettings or calling a launcher subsystem directly. Switches that set launcherSettings as
 * checkedChangeListener report toggles there instead. Three preference references are kept from
 * the build so their summaries or checked state can be updated later, so the update methods only
 * have an effect after buildPreferences has run.
 */
package unnamed

import dralalio.launcher.R
import dralalio.launcher.settings.LauncherSettings
import dralalio.launcher.util.FeatureFlags
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.UrlLauncher
import dralalio.launcher.util.getDensity
import dralalio.launcher.weather.WeatherUtils
import de.Maxr1998.modernpreferences.Preference
import de.Maxr1998.modernpreferences.PreferencesAdapter
import de.Maxr1998.modernpreferences.preferences.CategoryHeader
import de.Maxr1998.modernpreferences.preferences.ImagePreference
import de.Maxr1998.modernpreferences.preferences.SwitchPreference

/**
 * Serves both as the builder of the screen and as the single click listener for every entry that
 * calls setOnClickListener on it.
 */
class FeaturesPreferenceBuilder(
        private val launcherSettings: LauncherSettings
) : Preference.OnClickListener {

    /**
     * Shortcut to the launcher object that exposes the subsystems (clock, calendar, widgets,
     * sesame, and others) used by the builder and the click handler.
     */
    private val launcherCore = launcherSettings.launcher
    /**
     * Stays null unless buildPreferences took the pro branch, so updateTemperatureUnitsSummary
     * does nothing for non-pro licences.
     */
    private var temperatureUnitsPref: Preference? = null
    /**
     * Assigned only when buildPreferences runs with FeatureFlags.isSesameFeature true;
     * refreshWeatherSwitch reads it, so it may only be called after such a build.
     */
    private lateinit var sesamePref: SwitchPreference
    /**
     * Like temperatureUnitsPref, set only in the pro branch and null otherwise.
     */
    private var locationPref: Preference? = null

    /**
     * Every branch returns false. Each key here belongs to an entry that buildPreferences attaches
     * this listener to, so the else branch is reached only by a key from somewhere else.
     */
    override fun onClick(preference: Preference, holder: PreferencesAdapter.ViewHolder): Boolean {
        when (preference.key) {
            "key_add_shortcut" -> {
                // Forwarded keys (add shortcut, widgets, temperature units, move home, edit media,
                // hidden apps) all go to categoryKeys as a pending value, leaving the follow-up to
                // whatever reads it.
                launcherSettings.categoryKeys.setPendingValue(preference.key)
                return false
            }
            "dralalio.launcher.key.NOTIFICATION_DOTS" -> {
                launcherCore.notificationManager.toggle()
                return false
            }
            "dralalio.launcher.key.SHOW_CALENDAR" -> {
                launcherCore.calendarManager.refresh()
                return false
            }
            "dralalio.launcher.key.SHOW_AM_PM" -> {
                // SHOW_AM_PM and SHOW_CLOCK run the same two refreshes, clock first and then
                // calendar.
                launcherCore.clock.refresh()
                launcherCore.calendarManager.refresh()
                return false
            }
            "dralalio.launcher.key.SHOW_CLOCK" -> {
                launcherCore.clock.refresh()
                launcherCore.calendarManager.refresh()
                return false
            }
            "dralalio.launcher.key.SHOW_MOST_USED_APPS" -> {
                launcherCore.configLoader.homeScreen().mostUsedManager.release()
                return false
            }
            "dralalio.launcher.key.SMART_SORT" -> {
                launcherCore.saveManager.smartSort()
                return false
            }
            "key_widgets" -> {
                launcherSettings.categoryKeys.setPendingValue(preference.key)
                return false
            }
            "key_weather_locked" -> {
                // The locked weather entry exists only for non-pro licences and hands control to
                // launcherSettings.runIfProUnlocked.
                launcherSettings.runIfProUnlocked()
                return false
            }
            "key_weather_location" -> {
                // The location chooser goes through the events channel as an ActionType, not
                // through categoryKeys like the other forwarded keys.
                launcherSettings.events.setPendingValue(ActionType.OPEN_LOCATION_CHOOSER)
                return false
            }
            "key_temperature_units" -> {
                launcherSettings.categoryKeys.setPendingValue(preference.key)
                return false
            }
            "key_weather_powered_by" -> {
                // The attribution image opens an external page and passes holder.root as the view
                // for the launch.
                UrlLauncher.openUrl(launcherSettings.launcher.context, "https://darksky.net/poweredby/", holder.root)
                return false
            }
            "KEY_MOVE_HOME" -> {
                launcherSettings.categoryKeys.setPendingValue(preference.key)
                return false
            }
            "KEY_EDIT_MEDIA" -> {
                launcherSettings.categoryKeys.setPendingValue(preference.key)
                return false
            }
            "key_hidden_apps" -> {
                launcherSettings.categoryKeys.setPendingValue(preference.key)
                return false
            }
            else -> throw SwitchCaseException(preference.key)
        }
    }

    /**
     * Picks the metric or imperial label from the launcher's stored preferences and calls
     * notifyChanged so the row redraws. It is called at the end of buildPreferences and can be
     * called again after the unit changes.
     */
    fun updateTemperatureUnitsSummary() {
        temperatureUnitsPref?.let {
            it.summaryRes =
                    if (WeatherUtils.isMetricUnits(launcherCore.preferences))
                        R.string.weather_unit_metric
                    else
                        R.string.weather_unit_imperial
            it.notifyChanged()
        }
    }

    /**
     * Replaces the location summary with the name WeatherUtils reports for the launcher and
     * redraws the row. It has no effect until the pro weather screen has been built.
     */
    fun updateLocationSummary() {
        locationPref?.let {
            it.summary = WeatherUtils.getLocationName(launcherCore)
            it.notifyChanged()
        }
    }

    /**
     * Syncs the read-only sesame switch with launcherCore.sesame.isEnabled. The early return skips
     * notifyChanged when the switch already matches.
     */
    fun refreshWeatherSwitch() {
        val isWeatherEnabled = launcherCore.sesame.isEnabled
        if (sesamePref.checked == isWeatherEnabled)
            return
        sesamePref.checked = isWeatherEnabled
        sesamePref.notifyChanged()
    }

    /**
     * Order matters: each addPreference call sets display order. A child screen must be complete
     * before its build() result goes to its parent, and the summaries are filled only after the
     * entries that set the tracked references exist.
     */
    fun buildPreferences(screen: PreferenceScreenBuilder) {
        // A child of the caller's screen; its built result is added back to screen as the last
        // step.
        val featuresScreen = PreferenceScreenBuilder(screen, "").apply {
            titleRes = R.string.pref_category_features
            summaryRes = R.string.pref_category_features_summary
            icon = R.drawable.ic_round_star_border_24px
            isIconSpaceReserved = false
        }

        featuresScreen.addPreference(CategoryHeader("KEY_FEATURES_CATEGORY_HOME").apply {
            titleRes = R.string.pref_category_features_home
        })

        val homeWidgetScreen = PreferenceScreenBuilder(featuresScreen, "").apply {
            titleRes = R.string.pref_category_home_widget
            summaryRes = R.string.pref_category_home_widget_summary
            icon = R.drawable.ic_outline_at_a_glance_24dp
            isIconSpaceReserved = false
            isCollapsible = true
        }

        // A pro licence gets the full weather subscreen. Otherwise a single locked entry appears,
        // whose click calls runIfProUnlocked, and the location and unit references stay null.
        if (launcherCore.exporter.license.isPro) {
            val weatherScreen = PreferenceScreenBuilder(homeWidgetScreen, "").apply {
                titleRes = R.string.pref_weather
                icon = R.drawable.ic_outline_filter_drama_24px
                badgeRes = R.string.pro_badge
                isCollapsible = true
                isIconSpaceReserved = false
            }

            weatherScreen.addPreference(SwitchPreference("dralalio.launcher.key.WEATHER_ENABLED").apply {
                titleRes = R.string.pref_weather
                // Toggling weather goes to launcherSettings, not to onClick, so this key has no
                // branch there.
                checkedChangeListener = launcherSettings
            })

            weatherScreen.addPreference(Preference("key_weather_location").apply {
                titleRes = R.string.pref_weather_location
                icon = R.drawable.ic_outline_location_on_24px
                setOnClickListener(this@FeaturesPreferenceBuilder)

                // Keeping this reference lets updateLocationSummary change the summary after
                // building.
                locationPref = this
            })

            weatherScreen.addPreference(Preference("key_temperature_units").apply {
                titleRes = R.string.pref_weather_units
                setOnClickListener(this@FeaturesPreferenceBuilder)
                icon = R.drawable.ic_straighten_24px
                // Links this entry by key to the WEATHER_ENABLED switch added above.
                dependency = "dralalio.launcher.key.WEATHER_ENABLED"

                temperatureUnitsPref = this
            })

            weatherScreen.addPreference(ImagePreference("key_weather_powered_by").apply {
                imageRes = R.mipmap.powered_by_dark_sky
                // Caps the image at 36 dp converted to pixels, for example 36 × 2.75 density = 99
                // px after truncation.
                maxImageHeight = (36 * launcherSettings.launcher.context.getDensity()).toInt()
                setOnClickListener(this@FeaturesPreferenceBuilder)
            })

            homeWidgetScreen.addPreference(weatherScreen.build())
        } else {
            homeWidgetScreen.addPreference(Preference("key_weather_locked").apply {
                titleRes = R.string.pref_weather
                icon = R.drawable.ic_outline_filter_drama_24px
                badgeRes = R.string.pro_badge

                homeWidgetScreen.isCollapsible = true
                setOnClickListener(this@FeaturesPreferenceBuilder)
            })
        }

        homeWidgetScreen.addPreference(SwitchPreference("dralalio.launcher.key.SHOW_BATTERY").apply {
            titleRes = R.string.pref_show_battery
            badgeRes = R.string.pro_badge
            icon = R.drawable.ic_outline_battery_24dp
            checkedChangeListener = launcherSettings
        })

        homeWidgetScreen.addPreference(Preference("key_widgets").apply {
            // The title comes from the widget host at build time, so it reflects the host's state
            // when the screen is built.
            titleRes = launcherCore.widgetHost.widgetActionStringId
            icon = R.drawable.ic_outline_widgets_24px
            setOnClickListener(this@FeaturesPreferenceBuilder)
        })

        homeWidgetScreen.addPreference(SwitchPreference("dralalio.launcher.key.SHOW_CLOCK").apply {
            titleRes = R.string.pref_show_clock
            defaultValue = true
            setOnClickListener(this@FeaturesPreferenceBuilder)
        })

        // The AM/PM switch is added only when the clock is not in 24-hour mode, so its onClick
        // branch cannot fire in 24-hour mode.
        if (!launcherCore.clock.is24Hour()) {
            homeWidgetScreen.addPreference(SwitchPreference("dralalio.launcher.key.SHOW_AM_PM").apply {
                titleRes = R.string.pref_show_am_pm
                defaultValue = true
                setOnClickListener(this@FeaturesPreferenceBuilder)
            })
        }

        homeWidgetScreen.addPreference(SwitchPreference("dralalio.launcher.key.SHOW_CALENDAR").apply {
            titleRes = R.string.pref_show_date
            defaultValue = true
            setOnClickListener(this@FeaturesPreferenceBuilder)
        })

        featuresScreen.addPreference(homeWidgetScreen.build())

        featuresScreen.addPreference(Preference("KEY_EDIT_MEDIA").apply {
            titleRes = R.string.category_music_v2
            summaryRes = R.string.app_options_music_summary
            icon = R.drawable.ic_outline_music_note_24px
            badgeRes = R.string.pro_badge

            setOnClickListener(this@FeaturesPreferenceBuilder)
        })

        featuresScreen.addPreference(SwitchPreference("dralalio.launcher.key.SHOW_MOST_USED_APPS").apply {
            defaultValue = true
            titleRes = R.string.pref_show_most_used
            summaryRes = R.string.app_options_suggestions_add_summary
            icon = R.drawable.ic_outline_clock_24dp
            setOnClickListener(this@FeaturesPreferenceBuilder)
        })

        // The sesame entry exists only behind the feature flag, and sesamePref is set only inside
        // it.
        if (FeatureFlags.isSesameFeature) {
            featuresScreen.addPreference(SwitchPreference("KEY_SESAME").apply {
                titleRes = R.string.pref_sesame_integration
                summaryRes = R.string.pref_sesame_integration_summary
                icon = R.drawable.ic_outline_sesame_24dp
                checkedChangeListener = launcherSettings
                // The switch is shown disabled, so the user cannot flip it. Its default and later
                // state come from launcherCore.sesame, through refreshWeatherSwitch.
                isEnabled = false
                defaultValue = launcherCore.sesame.isEnabled
                badgeRes = R.string.pro_badge

                sesamePref = this
            })
        }

        featuresScreen.addPreference(SwitchPreference("dralalio.launcher.key.GOOGLE_BUTTON").apply {
            titleRes = R.string.pref_google_button
            summaryRes = R.string.pref_google_button_summary
            checkedChangeListener = launcherSettings
        })

        // This switch has neither a click nor a checked-change listener here, so toggling it only
        // changes its stored value.
        featuresScreen.addPreference(SwitchPreference("dralalio.launcher.key.HOME_SEARCH").apply {
            titleRes = R.string.pref_home_search
        })

        featuresScreen.addPreference(Preference("KEY_MOVE_HOME").apply {
            titleRes = R.string.pref_move_home_list
            setOnClickListener(this@FeaturesPreferenceBuilder)
        })

        // Starts the general group. Every entry added after it falls under this header in display
        // order.
        featuresScreen.addPreference(CategoryHeader("KEY_FEATURES_CATEGORY_GENERAL").apply {
            titleRes = R.string.pref_category_features_misc
        })

        featuresScreen.addPreference(SwitchPreference("dralalio.launcher.key.NOTIFICATION_DOTS").apply {
            defaultValue = true
            titleRes = R.string.pref_notifications
            icon = R.drawable.ic_outline_message_24px
            setOnClickListener(this@FeaturesPreferenceBuilder)
        })

        featuresScreen.addPreference(Preference("key_hidden_apps").apply {
            titleRes = R.string.category_blacklist
            icon = R.drawable.ic_outline_eye_crossed_24dp
            setOnClickListener(this@FeaturesPreferenceBuilder)
        })

        featuresScreen.addPreference(Preference("key_add_shortcut").apply {
            titleRes = R.string.pref_add_shortcut
            icon = R.drawable.ic_baseline_link_24px
            setOnClickListener(this@FeaturesPreferenceBuilder)
        })

        featuresScreen.addPreference(SwitchPreference("dralalio.launcher.key.SMART_SORT").apply {
            defaultValue = true
            titleRes = R.string.pref_smart_sort
            summaryRes = R.string.pref_smart_sort_summary
            setOnClickListener(this@FeaturesPreferenceBuilder)
        })

        // These summaries must be set after the entries above have assigned the tracked
        // references, or they would remain blank.
        updateTemperatureUnitsSummary()
        updateLocationSummary()
        // The features screen is built last, after all of its entries and nested screens have been
        // added.
        screen.addPreference(featuresScreen.build())
    }
}
