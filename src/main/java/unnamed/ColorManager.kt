package unnamed

/** The colour and wallpaper settings, under the name the appearance settings use. */
typealias ColorManager = ColorAndWallpaperManager
