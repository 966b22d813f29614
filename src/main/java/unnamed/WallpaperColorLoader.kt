/*
 * Works out the current system wallpaper's main color and text and theme hints, returning null
 * when the wallpaper id matches knownWallpaperId (unless forceLoad is set) or no usable color is
 * found. On API 27 and up, loadPalette asks WallpaperColors for the primary color and reads its
 * hint flags by reflection. If no color comes back, it falls back to WallpaperPalette: on Muzei's
 * artwork bitmap, on the live wallpaper's thumbnail, or on the wallpaper drawable. The color is
 * then made opaque, turned into a WallpaperColorScheme and packed with the flags into a
 * ColorResult.
 */
package unnamed

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.graphics.ColorUtils
import com.google.android.apps.muzei.api.MuzeiContract
import dralalio.launcher.util.VersionChecks
import dralalio.launcher.util.reportError

/**
 * Loads the colors of the current system wallpaper.
 */
class WallpaperColorLoader(
    private val wallpaperManagerProvider: ColorAndWallpaperManager,
    private val context: Context,
    private val forceLoad: Boolean,
    private val knownWallpaperId: Int
) {
    companion object

    class ColorResult(
        val wallpaperId: Int, val theme: WallpaperColorScheme,
        val isBright: Boolean, val isDimmed: Boolean
    ) {
        /** The wallpaper supports a dark theme, see [isDimmed]. */
        fun isDarkBackground() = isDimmed
    }

    fun loadPalette(): ColorResult? {
        val wallpaperManager = wallpaperManagerProvider.getWallpaperManager()

        // Below API 24 the id is -1, so the check below is skipped and a load always happens.
        val wallpaperId = if (VersionChecks.sdkAtLeast24) wallpaperManager.getWallpaperId(WallpaperManager.FLAG_SYSTEM) else -1
        // Returning null here looks the same to callers as a failed load further down.
        if (!forceLoad && wallpaperId != -1 &&
            knownWallpaperId == wallpaperId) {
            return null
        }


        // Read the colors straight from the WallpaperManager where the platform supports it
        var flags = 0
        var color = if (VersionChecks.sdkAtLeast27) {
            val colors = wallpaperManager.getWallpaperColors(
                WallpaperManager.FLAG_SYSTEM)

            if (colors != null) {
                // The color hints are read via reflection
                flags = try {
                    WallpaperColors::class.java.getDeclaredMethod("getColorHints").invoke(colors) as Int
                } catch (ex: Exception) {
                    reportError(ex, "getColorHints not available")
                    0
                }

                colors.primaryColor.toArgb()
            } else {
                null
            }
        } else {
            null
        }


        if (color == null) {
            // Fall back to a drawable of the wallpaper
            var wallpaper = wallpaperManager.wallpaperInfo
            var icon: Drawable? = null

            if (wallpaper != null) {
                // For Muzei, a missing artwork bitmap returns null at once and does not fall back
                // to the wallpaper drawable.
                if (wallpaper.packageName == "net.nurik.roman.muzei") {
                    var bitmap: Bitmap? = null

                    try {
                        bitmap = MuzeiContract.Artwork.getCurrentArtworkBitmap(context)
                    } catch (ex: Throwable) {
                        // Ignore
                    }


                    if (bitmap == null) {
                        return null
                    }

                    val palette = WallpaperPalette.fromBitmap(bitmap)
                    color = palette.color
                    flags = palette.flags
                } else {
                    icon = wallpaper.loadThumbnail(context.packageManager)
                }
            }

            // Reached for static wallpapers (wallpaperInfo is null) or when the thumbnail is null;
            // an exception here leaves icon null.
            if (icon == null) {
                try {
                    icon = wallpaperManager.drawable
                } catch (ex: Exception) {
                    // Ignore
                }

            }

            // A recycled bitmap is skipped, so color stays null and the next check returns null.
            if (icon != null && (icon !is BitmapDrawable || !icon.bitmap.isRecycled)) {
                val palette = WallpaperPalette.fromDrawable(icon)
                color = palette.color
                flags = palette.flags
            }
        }



        // A color of 0 (fully transparent black) counts as no color.
        if (color == null || color == 0) {
            return null
        }

        // For example, 0x80FF0000 becomes 0xFFFF0000; only the alpha changes.
        if (Color.alpha(color) != 255) {
            color = ColorUtils.setAlphaComponent(color, 255)
        }


        val theme = WallpaperColorScheme.fromColor(context, color)

        if (!theme.isValid()) {
            return null
        }

        val isBright = (flags and WallpaperColors.HINT_SUPPORTS_DARK_TEXT) != 0
        val isDimmed = (flags and WallpaperColors.HINT_SUPPORTS_DARK_THEME) != 0

        return ColorResult(wallpaperId, theme, isBright, isDimmed)
    }
}
