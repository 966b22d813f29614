/*
 * Supplies a fixed list of sixteen Android application package names, building a new array on each
 * call so callers can change their copy.
 */
package dralalio.launcher.savesystem

internal object PackageNameListSupplier : () -> Array<String> {

    override fun invoke(): Array<String> {
        // The order is kept as written, and entries are bare package identifiers with no component
        // part.
        return arrayOf(
                "com.google.android.apps.photos",
                "com.google.android.apps.maps",
                "com.google.android.gm",
                "com.google.android.deskclock",
                "com.whatsapp",
                "com.facebook.orca",
                "com.google.android.youtube",
                "com.spotify.music",
                "com.instagram.android",
                "com.snapchat.android",
                "com.viber.voip",
                "com.twitter.android",
                "com.google.android.music",
                "com.google.android.calendar",
                "com.netflix.mediaclient",
                "bbc.iplayer.android"
        )
    }
}
