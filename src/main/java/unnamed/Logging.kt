package unnamed

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The launcher's log: messages go to every installed [Logger]; with none installed (release
 * builds) nothing is written.
 */
object Logging {

    interface Logger {
        fun log(priority: Int, tag: String, message: String, error: Throwable?)
    }

    /** Writes to the system log; the debug build installs it. */
    class DebugLogger : Logger {
        override fun log(priority: Int, tag: String, message: String, error: Throwable?) {
            val text = if (error == null) message else message + '\n' + Log.getStackTraceString(error)
            Log.println(priority, tag, text)
        }
    }

    private val loggers = CopyOnWriteArrayList<Logger>()

    fun install(logger: Logger) {
        loggers.add(logger)
    }

    fun log(priority: Int, tag: String, message: String, error: Throwable? = null) {
        for (logger in loggers) {
            logger.log(priority, tag, message, error)
        }
    }
}
