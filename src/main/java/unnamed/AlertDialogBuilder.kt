package unnamed

import android.view.View
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton

/** The launcher's dialogs are material-dialogs' [MaterialDialog], built and shown in place. */
typealias AlertDialogBuilder = MaterialDialog

/** Positive, negative or neutral action button of an [AlertDialogBuilder]. */
typealias ButtonType = WhichButton

/** State checks on a dialog's views. */
object ViewStates {
    fun isEnabled(view: View): Boolean = view.isEnabled
}
