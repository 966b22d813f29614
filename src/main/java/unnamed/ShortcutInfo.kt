package unnamed

/** The item of an app as the save system keeps it, see [ShortcutInfo2]. */
typealias ShortcutInfo = ShortcutInfo2
