package unnamed

import android.widget.CheckBox
import com.afollestad.materialdialogs.MaterialDialog

/** The [CheckBox] that can be used to display a prompt, if it has been set up. */
val MaterialDialog.checkBoxPrompt: CheckBox
    get() = view.buttonsLayout?.checkBoxPrompt
        ?: error("The dialog does not have an attached buttons layout.")
