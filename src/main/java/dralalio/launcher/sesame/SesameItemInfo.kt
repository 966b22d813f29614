package dralalio.launcher.sesame

/** A Sesame item of the lists (a shortcut or one of its actions), as the details' tiles name it. */
typealias SesameItemInfo = SesameShortcutItem
