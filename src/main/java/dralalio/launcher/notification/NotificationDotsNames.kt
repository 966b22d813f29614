package dralalio.launcher.notification

import unnamed.ItemInfo2
import unnamed.ShortcutInfo2

// The names the dots controller calls on the list's items.

/** The package and user of any item, as [ShortcutInfo2.getPackageUserKey] gives them for an app. */
fun ItemInfo2.getPackageUserKey() = utils

/** An app's icon is shown in its tile once it has loaded. */
fun ShortcutInfo2.isIconVisible() = isImageLoaded
