package unnamed

/** The colour and wallpaper settings, under the name the appearance settings use. */
typealias ColorManager = ColorAndWallpaperManager

/** The same settings, under the name the wallpaper update extends. */
typealias ColorAndWPManager = ColorAndWallpaperManager

/** The event hub's recreate request, under the name the colour settings call it by. */
fun ActionDispatcher.recreateActivities() = requestRecreate()

/** The home theme follows the text colour the wallpaper asks for: the activities are recreated with it. */
fun ActionDispatcher.reload() = requestRecreate()
