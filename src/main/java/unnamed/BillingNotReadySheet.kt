package unnamed

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity

/** The store's billing client is not connected yet; the sheet shows that it is connecting. */
class BillingNotReadySheet(activity: PurchaseProActivity) : PurchaseSheet(activity) {

    override fun onSheetDismissed() {
        progressText.apply {
            visibility = View.VISIBLE
            text = activity.getText(R.string.purchase_billing_not_ready)
        }
        progressCircle.visibility = View.VISIBLE
        primaryButton.visibility = View.GONE
        secondaryButton.visibility = View.GONE
    }
}
