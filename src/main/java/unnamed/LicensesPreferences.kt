/*
 * Fills the licenses settings screen: it sets the title and icon, then adds one preference per
 * library, titled with the library's name and summarised with its license.
 */
package unnamed

import de.Maxr1998.modernpreferences.Preference
import dralalio.launcher.R
import dralalio.launcher.settings.LauncherSettings

/** The screen listing the open source libraries the launcher is built with, and their licenses. */
object LicensesPreferences {
    private val libraries = arrayOf(
        "AndroidX" to "Apache License 2.0",
        "Material Components for Android" to "Apache License 2.0",
        "Kotlin, kotlinx.coroutines, kotlinx.serialization" to "Apache License 2.0",
        "OkHttp" to "Apache License 2.0",
        "Gson" to "Apache License 2.0",
        "Material Dialogs" to "Apache License 2.0",
        "ModernAndroidPreferences" to "Apache License 2.0",
        "JWTDecode.Android" to "MIT License",
    )

    fun populate(builder: PreferenceScreenBuilder, settings: LauncherSettings) {
        builder.titleRes = R.string.pref_licenses
        builder.iconRes = R.drawable.ic_insert_drive_file_24px
        // Keys come from the list position, key_license_0 to key_license_7 for the eight entries.
        // Inserting an entry shifts the key of every entry after it.
        for ((index, library) in libraries.withIndex()) {
            builder.addPreference(Preference("key_license_$index").apply {
                title = library.first
                summary = library.second
            })
        }
    }
}
