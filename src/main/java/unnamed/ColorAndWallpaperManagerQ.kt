package unnamed

import android.app.WallpaperColors
import android.app.WallpaperManager
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresApi
import dralalio.launcher.core.CoreScope
import kotlinx.coroutines.launch

/**
 * The colour and wallpaper settings from API 27 on, where the platform tells when the wallpaper's
 * colours change and gives them with their dark text and dark theme hints: each change is read by
 * [checkWallpaperUpdate].
 */
@RequiresApi(27)
class ColorAndWallpaperManagerQ(launcher: CoreScope) : ColorAndWallpaperManager(launcher),
    WallpaperManager.OnColorsChangedListener {

    init {
        getWallpaperManager().addOnColorsChangedListener(this, Handler(Looper.getMainLooper()))
    }

    override fun onColorsChanged(colors: WallpaperColors?, which: Int) {
        if (which and WallpaperManager.FLAG_SYSTEM != 0) {
            // The same wallpaper may have new colours (a live wallpaper), so they are read again
            launcher.launch { checkWallpaperUpdate(true, savedWallpaperId) }
        }
    }

    override fun reloadWallpaper() {
        launcher.launch { checkWallpaperUpdate(false, savedWallpaperId) }
    }

    /** The settings are disposed with the graph: the platform stops telling them of changes. */
    override fun onWallpaperUpdated() {
        getWallpaperManager().removeOnColorsChangedListener(this)
    }
}
