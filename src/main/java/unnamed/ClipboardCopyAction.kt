package unnamed

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

internal class ClipboardCopyAction(
    private val dialog: AlertDialogBuilder,
    @Suppress("UNUSED_PARAMETER") label: String,
    private val text: String,
) : (AlertDialogBuilder) -> Unit {

    override fun invoke(builder: AlertDialogBuilder) {
        (dialog.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
            .setPrimaryClip(ClipData.newPlainText(text, text))
        Toast.makeText(dialog.context, "\u2705", Toast.LENGTH_SHORT).show()
    }
}
