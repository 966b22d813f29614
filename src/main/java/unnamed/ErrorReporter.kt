/*
 * Gathers the app's error handling in one stateless object: short or long toasts built from string
 * resources for user-facing errors, and reportException, which sends a throwable to Crashlytics
 * wrapped in a RuntimeException. logException, logExceptionWithMessage and logAndReport all route
 * to reportException, while showUnknownErrorAndLog and reportExceptionWithContext pair the
 * unknown-error toast with that report. safeIO runs a block and passes any Exception to
 * logExceptionDetails instead of rethrowing. @JvmStatic lets Java call most members without going
 * through INSTANCE.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.util.LauncherUtil
import com.crashlytics.android.Crashlytics

object ErrorReporter {

    @JvmStatic
    @JvmOverloads
    fun reportException(throwable: Throwable, message: String? = null) {
        logExceptionDetails(throwable, message)

        // An Exception thrown by the crash-reporting call is caught here, so reporting never
        // passes it on to the caller.
        try {
            if (message === null) {
                // With no message, RuntimeException(cause) takes cause.toString() as its own
                // message, so the report still carries the original exception's text.
                Crashlytics.logException(RuntimeException(throwable))
            } else {
                Crashlytics.logException(RuntimeException(message, throwable))
            }
        } catch (e: Exception) {
            val failureMessage = "logging exception failed: ${e.message}"
        }
    }

    @JvmStatic
    fun showActivityNotAvailableError(context: Context) {
        showToast(context, R.string.activity_not_available)
    }

    @JvmStatic
    fun showActivityNotFoundError(context: Context) {
        showToast(context, R.string.activity_not_found)
    }

    @JvmStatic
    fun showFeatureNotYetAddedError(context: Context) {
        showToast(context, R.string.error_feature_not_yet_added)
    }

    @JvmStatic
    fun showShortcutError(context: Context) {
        // If this app is the default launcher, a short generic shortcut toast is shown; otherwise
        // a long toast is shown, with the untranslated app name inserted into the
        // error_shortcut_not_default string.
        if (LauncherUtil.isDefaultLauncher(context)) {
            showToast(context, R.string.error_shortcut_not_available)
        } else {
            Toast.makeText(
                context,
                context.getString(
                    R.string.error_shortcut_not_default,
                    context.getString(R.string.app_name_untranslated)
                ),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    @JvmStatic
    fun showUnknownError(context: Context) {
        showToast(context, R.string.error_unknown)
    }

    @JvmStatic
    fun showUnknownErrorAndLog(context: Context, throwable: Throwable, message: String? = null) {
        showToast(context, R.string.error_unknown)

        reportException(throwable, message)
    }

    @JvmStatic
    @JvmOverloads
    fun logExceptionDetails(throwable: Throwable, message: String? = null) {
        var msg = "logException: message: $message cause: $throwable"

        msg += "\nstackTrace: ${throwable.stackTrace.joinToString(
            "\n"
        )}"
    }

    @JvmStatic
    fun showToast(context: Context, resId: Int) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun logException(throwable: Throwable) = reportException(throwable)

    @JvmStatic
    fun logExceptionWithMessage(throwable: Throwable, message: String?) = reportException(throwable, message)

    fun logAndReport(throwable: Throwable, message: String?) = reportException(throwable, message)

    fun log(throwable: Throwable) = logExceptionDetails(throwable)

    /** Writes a formatted error line to the log. */
    fun error(format: String, vararg args: Any?) {
        // String.format uses the default locale, and it throws if args do not match the format's
        // placeholders.
        Log.e("ErrorReporter", String.format(format, *args))
    }

    /**
     * Reports [throwable]; with a [context] the user also sees the unknown-error toast.
     */
    @JvmStatic
    @JvmOverloads
    fun reportExceptionWithContext(context: Context?, throwable: Throwable, message: String? = null) {
        // A null context means there is nowhere to show a toast, so only the report is sent.
        if (context != null) {
            showUnknownErrorAndLog(context, throwable, message)
        } else {
            reportException(throwable, message)
        }
    }

    /** Runs a database or file step; a failure is logged and the caller goes on. */
    inline fun safeIO(block: () -> Unit) {
        // Only Exception is caught, so an Error still propagates; because the function is inline,
        // a return inside block returns from the caller.
        try {
            block()
        } catch (e: Exception) {
            logExceptionDetails(e)
        }
    }

}

/**
 * All three aliases name the same object, so a call through any of them reaches the same members.
 */
typealias ErrorLogger = ErrorReporter
typealias ExceptionLogger = ErrorReporter
typealias Logger = ErrorReporter
