package unnamed

/** Choosing the icon of an item from an icon pack: its screen. */
typealias IconConfigUpdate = SelectCustomIconScreen

/** The search of a pack's icons, which shows what [SearchCustomIconTask] finds. */
typealias IconStore = CustomIconSearch
