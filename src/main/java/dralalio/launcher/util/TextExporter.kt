package dralalio.launcher.util

import android.content.Context
import android.content.Intent

/** Hands a text to the share sheet, e.g. to save or send a log. */
object TextExporter {
    fun export(context: Context, text: String) {
        val intent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
        LauncherUtil.startChooser(context, intent)
    }
}
