package dralalio.launcher.stream

import android.util.Log
import unnamed.Logging

/** Writes the message made by [message] to the launcher's log, at debug level. */
internal inline fun debugLog(message: () -> String) {
    Logging.log(Log.DEBUG, "Stream", message())
}
