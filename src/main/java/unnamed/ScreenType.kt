package unnamed

/** The screens the home list shows, one at a time; see [HomeScreenManager]. */
enum class ScreenType {
    HOME,
    HOME_EDIT,
    ALL,
    SEARCH,
    ADD_TO_FAVORITES,
    BLACKLIST,
    BLACKLIST_ADD,
    MEDIA,
    CUSTOM_ICON,
    CUSTOM_ICON_SEARCH,
    SHORTCUT_PREVIEW,
    WIDGET_PREVIEW_PRIMARY,
    WIDGET_PREVIEW_SECONDARY,
}
