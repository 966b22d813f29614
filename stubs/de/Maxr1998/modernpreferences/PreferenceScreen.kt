// Stand-in for de.Maxr1998.modernpreferences.PreferenceScreen (ModernAndroidPreferences): the launcher's
// unnamed.PreferenceScreenBuilders is that class, with its builder.
package de.Maxr1998.modernpreferences

typealias PreferenceScreen = unnamed.PreferenceScreenBuilders
