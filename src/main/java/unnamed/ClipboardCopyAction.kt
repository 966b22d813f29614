/*
 * Copies the given text to the system clipboard when invoked as a dialog callback, then shows a
 * short toast.
 */
package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog

internal class ClipboardCopyAction(
    private val dialog: MaterialDialog,
    @Suppress("UNUSED_PARAMETER") label: String,
    private val text: String,
) : (MaterialDialog) -> Unit {

    /**
     * The builder argument is ignored and the constructor's dialog supplies the context; the text
     * serves as both clip label and content.
     */
    override fun invoke(builder: MaterialDialog) {
        (dialog.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(text, text))
        Toast.makeText(dialog.context, "\u2705", Toast.LENGTH_SHORT).show()
    }
}
