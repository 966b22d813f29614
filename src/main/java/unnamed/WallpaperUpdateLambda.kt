/*
 * Loads wallpaper colours on the IO dispatcher, then saves the wallpaper id, theme and dark flags
 * and applies the theme. Refreshes run only for the flags that changed. A null load result skips
 * all of this.
 */
package unnamed

import dralalio.launcher.core.model
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ColorAndWPManager.checkWallpaperUpdate(force: Boolean, saved: Int) {
    withContext(Dispatchers.IO) {
        val loader =
                WallpaperColorLoader(this@checkWallpaperUpdate, getContext(), force, saved)
        loader.loadPalette()
    }?.also { update ->
        val editor = prefs.edit()

        editor.putInt("dralalio.launcher.key.WALLPAPER_ID", update.wallpaperId)
        update.theme.writeTo(editor)

        var refreshBackground = false
        var refreshText = false

        // Each flag is written and refreshed only when it differs from the current value, so an
        // unchanged flag causes no theme refresh or model reload.
        if (isDarkBackground != update.isDarkBackground()) {
            editor.putBoolean("dralalio.launcher.key.WALLPAPER_DARK_BACKGROUND", update.isDarkBackground())
            refreshBackground = true
        }

        if (isDarkTextEnabled != update.isBright) {
            editor.putBoolean("dralalio.launcher.key.WALLPAPER_DARK_TEXT", update.isBright)
            refreshText = true
        }

        // The preference writes are applied before the refresh calls below run.
        editor.apply()

        if (refreshBackground) {
            refreshTheme()
        }

        if (refreshText) {
            updateDarkTextFlag()
            launcher.model.reload()
        }

        applyTheme(update.theme)
    }
}
