/*
 * A purchase sheet that, when dismissed, shows a verification-loading message and a progress
 * circle.
 */
package unnamed

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity

class PurchaseVerifyingView(activity: PurchaseProActivity) : PurchaseSheet(activity) {

    /**
     * The message text comes from the activity's string resources.
     */
    override fun onSheetDismissed() {
        progressText.apply {
            visibility = View.VISIBLE
            text = activity.getText(R.string.purchase_loading_verification)
        }
        progressCircle.apply {
            visibility = View.VISIBLE
        }
    }
}

typealias VerificationRunningSheet = PurchaseVerifyingView
