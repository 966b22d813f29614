package unnamed

import android.content.Context
import android.widget.Toast
import dralalio.launcher.R
import dralalio.launcher.util.LauncherUtil
import com.crashlytics.android.Crashlytics

object ErrorReporter {

    @JvmStatic
    @JvmOverloads
    fun reportException(throwable: Throwable, message: String? = null) {
        logExceptionDetails(throwable, message)

        try {
            if (message === null) {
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

}
