package dralalio.launcher.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import unnamed.ErrorReporter

/** Hands text to other apps through the system share sheet. */
object ShareUtils {

    /** Shares [text]; [subject] goes along for apps that use one, [title] heads the share sheet. */
    fun share(context: Context, text: String, subject: String?, title: CharSequence?) {
        val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        }
        val chooser = Intent.createChooser(intent, title)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.showActivityNotAvailableError(context)
        }
    }

    /** Shares the link to this app's store page. */
    fun share(context: Context) {
        share(context, "https://play.google.com/store/apps/details?id=" + context.packageName, null, null)
    }

    /** Exports [text], such as a debug log, to an app the user picks. */
    fun export(context: Context, text: String) {
        share(context, text, null, null)
    }
}

/** The same helper, under the name the notification dialogs import. */
typealias TextExporter = ShareUtils
