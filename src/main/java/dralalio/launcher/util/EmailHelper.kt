package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import dralalio.launcher.R
import unnamed.ErrorReporter

/** Opens the user's mail app with a prepared message. */
object EmailHelper {

    fun sendEmail(context: Context, subject: String, text: String) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showActivityNotAvailableError(context)
        }
    }

    /** Feedback mail: the app's name as subject, the device below the user's text. */
    fun send(context: Context) {
        val device = "\n\n--\nDevice: ${Build.PRODUCT}\nManufacturer: ${Build.BRAND}\nAndroid version: ${Build.VERSION.SDK_INT}"
        sendEmail(context, context.getString(R.string.app_name_untranslated), device)
    }
}
