/*
 * Reads and toggles the action buttons of a MaterialDialog through its buttons layout; the enabled
 * check and the enabled setter both go through getActionButton, so they throw when no layout is
 * attached.
 */
package unnamed

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.internal.button.DialogActionButton

object DialogButtonHelper {
    fun hasVisibleButtons(builder: MaterialDialog): Boolean {
        // If the layout or its visible-buttons list is missing, the comparison becomes null ==
        // false, so the method returns false instead of throwing.
        return builder.view.buttonsLayout?.visibleButtons?.isEmpty() == false
    }

    fun isActionEnabled(builder: MaterialDialog, buttonType: WhichButton): Boolean {
        return ViewStates.isEnabled(getActionButton(builder, buttonType))
    }

    fun getActionButton(builder: MaterialDialog, buttonType: WhichButton): DialogActionButton {
        return builder.view.buttonsLayout?.actionButtons?.get(buttonType.index)
            ?: throw IllegalStateException("The dialog does not have an attached buttons layout.")
    }

    fun setActionEnabled(
        builder: MaterialDialog,
        buttonType: WhichButton,
        enabled: Boolean,
    ) {
        getActionButton(builder, buttonType).isEnabled = enabled
    }
}
