package unnamed

import java.util.Locale

/** The analytics event names of the item actions, see [EventLogger.logSearchEntry]. */
object LogNames {
    fun getLogName(type: LauncherActionType): String? = type.name.lowercase(Locale.ROOT)
}
