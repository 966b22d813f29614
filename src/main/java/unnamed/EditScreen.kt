package unnamed

/** The home screen in edit mode (HOME_EDIT): its favourites, widget and apps, which the user changes and moves. */
typealias EditScreen = LauncherItemsScreen

/** The name the resize dialog uses for [EditScreen]. */
typealias EditHomeScreen = EditScreen
