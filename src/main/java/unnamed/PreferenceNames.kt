package unnamed

// The settings files' names for the preference library's classes (de.Maxr1998.modernpreferences).

typealias Preference = de.Maxr1998.modernpreferences.Preference

typealias PreferenceScreenBuilder = PreferenceScreenBuilders.PreferenceScreenBuilder
