package dralalio.launcher.util

import unnamed.ItemInfo2

/** An item of a list the home screens show. */
typealias Entry = ItemInfo2
