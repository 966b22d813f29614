package unnamed

/** View types of the app details tiles, by ordinal. */
enum class TileType {
    DVT_DEFAULT,
    DVT_DIVIDER,
    DVT_SECONDARY_TEXT,
    DVT_MORE,
    DVT_TITLE,
    DVT_SWITCH,
    DVT_PADDING,
    DVT_NSC,
}
