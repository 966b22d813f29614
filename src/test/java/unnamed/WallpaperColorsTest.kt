/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, check the app's
 * wallpaper colour helpers. ContrastColors picks text colours for a background. WallpaperPalette
 * derives hints and a main colour from a bitmap. WallpaperColorScheme builds a scheme from a
 * wallpaper drawable, stores it to shared preferences and reads it back, and falls back to the
 * context's colours when there is no wallpaper.
 */
package unnamed

import android.app.WallpaperColors
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import androidx.core.graphics.ColorUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WallpaperColorsTest {
    private val context: Context get() = RuntimeEnvironment.getApplication()

    /**
     * A 64 by 64 ARGB_8888 bitmap filled with one colour, so every pixel the palette code reads is
     * that colour.
     */
    private fun solid(color: Int): Bitmap =
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    @Test
    fun darkBackgroundTakesTranslucentWhiteText() {
        // In Kotlin a hex literal above Int.MAX_VALUE is a Long, so toInt keeps its low 32 bits to
        // give the opaque ARGB int.
        val background = 0xFF202020.toInt()
        val colors = ContrastColors(background)
        // The test pins that isLight() reports true for this dark background and false for white
        // below.
        assertTrue(colors.isLight())
        // Masking with 0xFFFFFF drops the alpha byte, so only the RGB must be white and the text
        // may be translucent.
        assertEquals(0xFFFFFF, colors.primaryColor and 0xFFFFFF)
        assertEquals(0xFFFFFF, colors.titleTextColor and 0xFFFFFF)
        // The body text reaches 7:1 and the title 4.5:1 over the background
        val body = ColorUtils.compositeColors(colors.primaryColor, background)
        // Compositing blends the translucent text over the opaque background into the colour
        // actually seen, which is what the contrast ratio is measured on.
        val title = ColorUtils.compositeColors(colors.titleTextColor, background)
        assertTrue(ColorUtils.calculateContrast(body, background) >= 7.0)
        assertTrue(ColorUtils.calculateContrast(title, background) >= 4.5)
        // The title's alpha may not exceed the body's, so the title is equally opaque or fainter.
        assertTrue(Color.alpha(colors.titleTextColor) <= Color.alpha(colors.primaryColor))
    }

    @Test
    fun lightBackgroundTakesBlackText() {
        val colors = ContrastColors(Color.WHITE)
        assertFalse(colors.isLight())
        // RGB 0 means black text, with alpha left open as in the test above.
        assertEquals(0, colors.primaryColor and 0xFFFFFF)
        val body = ColorUtils.compositeColors(colors.primaryColor, Color.WHITE)
        assertTrue(ColorUtils.calculateContrast(body, Color.WHITE) >= 7.0)
    }

    @Test
    fun paletteHintsFollowBrightness() {
        val bright = WallpaperPalette.fromBitmap(solid(0xFFF0F0F0.toInt()))
        // The whole flags value is compared, so the bright image must set only this hint and the
        // dark one only HINT_SUPPORTS_DARK_THEME.
        assertEquals(WallpaperColors.HINT_SUPPORTS_DARK_TEXT, bright.flags)
        val dark = WallpaperPalette.fromBitmap(solid(0xFF101010.toInt()))
        assertEquals(WallpaperColors.HINT_SUPPORTS_DARK_THEME, dark.flags)
        val blue = WallpaperPalette.fromBitmap(solid(0xFF1565C0.toInt()))
        // On a one-colour image the main colour is that exact colour, alpha included.
        assertEquals(0xFF1565C0.toInt(), blue.color)
    }

    @Test
    fun schemeOfWallpaperIsStoredAndLoadedBack() {
        val prefs = context.getSharedPreferences("wallpaper_colors_test", Context.MODE_PRIVATE)
        val drawable = android.graphics.drawable.BitmapDrawable(context.resources, solid(0xFF1565C0.toInt()))
        // The id 7 passed in must come back unchanged as wallpaperId.
        val scheme = WallpaperColorScheme.fromWallpaper(7, drawable, context)
        assertTrue(scheme.isValid())
        assertEquals(0xFF1565C0.toInt(), scheme.primaryColor)
        assertEquals(7, scheme.wallpaperId)

        scheme.storeToPrefs(prefs)
        // Only primaryColor and primaryTitleTextColor are compared after the round trip.
        val loaded = WallpaperColorScheme.loadFromPrefs(prefs)
        assertNotNull(loaded)
        assertEquals(scheme.primaryColor, loaded!!.primaryColor)
        assertEquals(scheme.primaryTitleTextColor, loaded.primaryTitleTextColor)
    }

    @Test
    fun noWallpaperGivesTheUiModeColours() {
        val scheme = WallpaperColorScheme.fromWallpaper(3, null, context)
        // With a null drawable the colour must match fromContext's, while the given id 3 is still
        // kept.
        assertEquals(WallpaperColorScheme.fromContext(context).primaryColor, scheme.primaryColor)
        assertEquals(3, scheme.wallpaperId)
    }
}
