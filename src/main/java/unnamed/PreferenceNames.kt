package unnamed

import de.Maxr1998.modernpreferences.PreferencesAdapter

// The settings files' names for the preference library's classes (de.Maxr1998.modernpreferences).

typealias Preference = de.Maxr1998.modernpreferences.Preference
typealias ClickablePreference = de.Maxr1998.modernpreferences.Preference

/** The adapter that shows the settings screens; LauncherSettings builds one over its root screen. */
typealias PreferenceScreen = PreferencesAdapter
typealias SettingsAdapter = PreferencesAdapter
typealias PreferenceScreenHolders = PreferencesAdapter

typealias SettingsItem = PreferenceScreenBuilders
typealias PreferenceScreenBuilder = PreferenceScreenBuilders.PreferenceScreenBuilder
