package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import dralalio.launcher.R
import dralalio.launcher.imported.ColorPalette
import dralalio.launcher.util.VersionChecks

// Colors generated from the wallpaper
public class WallpaperColorScheme private constructor(
    val primaryColor: Int,
    val primaryTitleTextColor: Int,
    val primaryBodyTextColor: Int,
    private val primaryColorUnderneathWhiteText: Int,
    private val primaryTextColorLight: Boolean
) {
    public fun isValid(): Boolean {
        return primaryColor != 0 && primaryTitleTextColor != 0 && primaryBodyTextColor != 0
                && primaryColorUnderneathWhiteText != 0
    }

    /** The wallpaper these colours were taken from, -1 when they come from no known wallpaper. */
    var wallpaperId: Int = -1
        private set

    /** An accent derived from [primaryColor], for the icons drawn in these colours. */
    val accentColor: Int by lazy { ColorPalette.deriveAccentColor(primaryColor) }

    /** [saveTo] under the name the wallpaper update writes with. */
    fun writeTo(editor: SharedPreferences.Editor) = saveTo(editor)

    /** Saves these colours to [preferences] at once, see [saveTo]. */
    fun storeToPrefs(preferences: SharedPreferences) {
        val editor = preferences.edit()
        saveTo(editor)
        editor.apply()
    }

    public fun saveTo(preferences: SharedPreferences.Editor) {
        preferences.putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", primaryColor)
            .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", primaryTitleTextColor)
            .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_BODY_TEXT_COLOR", primaryBodyTextColor)
            .putInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR_UNDERNEATH_WHITE_TEXT", primaryColorUnderneathWhiteText)
            .putBoolean("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT", primaryTextColorLight)
    }

    public companion object {
        public fun createLight(context: Context): WallpaperColorScheme {
            return WallpaperColorScheme(
                ContextCompat.getColor(context, R.color.background_light),
                ContextCompat.getColor(context, R.color.on_background_light),
                ContextCompat.getColor(context, R.color.on_background_light),
                ContextCompat.getColor(context, R.color.grey_600),
                true
            )
        }

        public fun createDark(context: Context): WallpaperColorScheme {
            return WallpaperColorScheme(
                ContextCompat.getColor(context, R.color.grey_100),
                ContextCompat.getColor(context, R.color.grey_600),
                ContextCompat.getColor(context, R.color.grey_900),
                ContextCompat.getColor(context, R.color.grey_100),
                true
            )
        }

        public fun createBlacklist(context: Context): WallpaperColorScheme {
            return WallpaperColorScheme(
                ContextCompat.getColor(context, R.color.blacklist_color_primary),
                ContextCompat.getColor(context, R.color.blacklist_color_primary_text),
                ContextCompat.getColor(context, R.color.blacklist_color_primary_text),
                ContextCompat.getColor(context, R.color.blacklist_color_primary),
                false
            )
        }

        public fun fromPrimaryColor(context: Context, color: Int): WallpaperColorScheme {
            val primaryContrast = ContrastColors(color)
            // A color that is not light keeps itself only if the flag is set and it reaches a 4.5:1
            // contrast against the dark system bar icon color; otherwise a contrasting color is picked.
            val secondaryContrast = if (!primaryContrast.isLight() && (!VersionChecks.isAtLeastM
                        || ColorUtils.calculateContrast(
                    ContextCompat.getColor(context, R.color.light_system_bar_dark_icon_color), color
                ) < 4.5f)
            ) {
                ColorPalette.pickContrastingColor(color, Color.WHITE, false, 4.5)
            } else color

            return WallpaperColorScheme(
                color,
                primaryContrast.getTitleTextColor(),
                primaryContrast.getPrimaryColor(),
                secondaryContrast,
                primaryContrast.isLight()
            )
        }

        /** [fromPrimaryColor] under the name the wallpaper loader uses. */
        fun fromColor(context: Context, color: Int) = fromPrimaryColor(context, color)

        /** The colours of the UI mode of [context], for screens that follow no wallpaper. */
        fun fromContext(context: Context): WallpaperColorScheme =
            if (DarkThemeHelper.isDarkThemeActive(context)) createDark(context) else createLight(context)

        /** The colours used while no wallpaper colours are known, see [fromContext]. */
        fun defaultFor(context: Context) = fromContext(context)

        /**
         * The colours of [wallpaper] with the id [wallpaperId]: its dominant colour as the primary
         * colour, or the colours of the UI mode when it has none.
         */
        fun fromWallpaper(wallpaperId: Int, wallpaper: Drawable?, appContext: Context): WallpaperColorScheme {
            val color = wallpaper?.let { WallpaperPalette.fromDrawable(it).color } ?: 0
            val scheme = if (color != 0) {
                fromPrimaryColor(appContext, ColorUtils.setAlphaComponent(color, 255))
            } else {
                fromContext(appContext)
            }
            scheme.wallpaperId = wallpaperId
            return scheme
        }

        /** The colours [storeToPrefs] saved, with the id of the wallpaper they were taken from. */
        fun loadFromPrefs(preferences: SharedPreferences): WallpaperColorScheme? =
            load(preferences)?.also {
                it.wallpaperId = preferences.getInt("dralalio.launcher.key.WALLPAPER_ID", -1)
            }

        public fun load(preferences: SharedPreferences): WallpaperColorScheme? {
            val primaryColor = preferences.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR", 0)
            val primaryTitleTextColor = preferences.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_TITLE_TEXT_COLOR", 0)
            val primaryBodyTextColor = preferences.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_BODY_TEXT_COLOR", 0)
            val primaryColorUnderneathWhiteText = preferences.getInt("dralalio.launcher.key.WALLPAPER_PRIMARY_COLOR_UNDERNEATH_WHITE_TEXT", 0)
            val isPrimaryTextColorLight = preferences.getBoolean("dralalio.launcher.key.WALLPAPER_IS_PRIMARY_TEXT_COLOR_LIGHT", false)

            return if (primaryColor != 0 && primaryTitleTextColor != 0 && primaryBodyTextColor != 0 && primaryColorUnderneathWhiteText != 0) {
                WallpaperColorScheme(
                    primaryColor,
                    primaryTitleTextColor,
                    primaryBodyTextColor,
                    primaryColorUnderneathWhiteText,
                    isPrimaryTextColorLight
                )
            } else null
        }
    }
}
