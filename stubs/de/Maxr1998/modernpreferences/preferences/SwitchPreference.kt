// Stand-in for de.Maxr1998.modernpreferences.preferences.SwitchPreference (ModernAndroidPreferences).
package de.Maxr1998.modernpreferences.preferences

open class SwitchPreference(key: String) : TwoStatePreference(key)
