/*
 * Top-level array of four Android system app package names.
 */
package dralalio.launcher.util

val excludedPackages = arrayOf(
        "com.android.systemui",
        "com.android.gallery3d",
        "com.android.mediacenter",
        "com.android.settings"
)
