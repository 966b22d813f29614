package unnamed

import android.widget.CheckBox

/** The [CheckBox] that can be used to display a prompt, if it has been set up. */
val AlertDialogBuilder.checkBoxPrompt: CheckBox
    get() = view.buttonsLayout?.checkBoxPrompt
        ?: error("The dialog does not have an attached buttons layout.")
