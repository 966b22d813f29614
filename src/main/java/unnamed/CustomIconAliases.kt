package unnamed

import android.content.Context

/** Choosing the icon of an item from an icon pack: its screen. */
typealias IconConfigUpdate = SelectCustomIconScreen

/** The search of a pack's icons, which shows what [SearchCustomIconTask] finds. */
typealias IconStore = CustomIconSearch

/** Tells the user that something failed, see [ErrorReporter.showUnknownError]. */
fun showUnknownError(context: Context) = ErrorReporter.showUnknownError(context)
