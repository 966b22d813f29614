package unnamed

import android.graphics.drawable.Drawable
import dralalio.launcher.icon.IconPackReader

/**
 * Stores and provides drawables per mode, with a default drawable.
 */
interface WallpaperDrawableSource {

    fun getWallpaperIcon(): IconPackReader

    fun setDefaultDrawable(drawable: Drawable?)

    fun setDrawable(mode: Int, drawable: Drawable)

    fun getDrawable(mode: Int): Drawable?
}
