/*
 * When a purchase sheet is dismissed, fills it with a failure report built from the model's last
 * error: a title, an explanation, the raw error message and, for purchases not completed, a refund
 * note. Two buttons let the user retry through the model or send an email that holds the error
 * details.
 */
package unnamed

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity
import dralalio.launcher.util.EmailHelper

class PurchaseFailedSheet(activity: PurchaseProActivity, val callback: PurchaseModel) : PurchaseSheet(activity) {

    override fun onSheetDismissed() {
        // With no recorded error, the sheet's views are left unchanged.
        val error = callback.lastError ?: return
        val notCompleted = !error.info.isCompleted()
        // A purchase that is not completed gets the not-completed title here and also the refund
        // paragraph below.
        val title = if (notCompleted) R.string.purchase_not_completed else R.string.purchase_failed

        val message = StringBuilder()
        // error code 2 selects the time-related explanation
        if (error.code == 2)
            message.append(activity.getString(R.string.purchase_failed_time))
        else
            message.append(activity.getString(R.string.purchase_failed_unknown))
        message.append(' ')
        message.append(activity.getString(R.string.purchase_failed_contact_developer))
        message.append("\n\n")
        message.append(error.message)
        if (notCompleted) {
            message.append("\n\n")
            message.append(activity.getString(R.string.purchase_not_completed_refund))
        }

        titleTextView.apply {
            visibility = View.VISIBLE
            text = activity.getString(title)
        }
        progressText.apply {
            visibility = View.VISIBLE
            text = message
        }
        primaryButton.apply {
            visibility = View.VISIBLE
            text = activity.getText(R.string.purchase_failed_button_retry)
        }
        secondaryButton.apply {
            visibility = View.VISIBLE
            text = activity.getText(R.string.purchase_failed_button_contact)
        }
        primaryButton.setOnClickListener {
            callback.refresh()
        }
        secondaryButton.setOnClickListener {
            val subject = activity.getString(R.string.purchase_failed_error_mail_subject)
            // The mail text is formatted from the error message, a fixed version string and the
            // info details.
            val text = activity.getString(R.string.purchase_failed_error_mail_text, error.message, "0.30.3", error.info.details())
            EmailHelper.sendEmail(activity, subject, text)
        }
    }

}

typealias VerificationFailedSheet = PurchaseFailedSheet
