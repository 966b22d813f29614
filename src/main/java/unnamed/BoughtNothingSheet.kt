/*
 * Fills the purchase sheet for someone who owns nothing: the primary button starts the Pro
 * purchase, the secondary one starts the subscription, and each label shows the store's price once
 * the activity holds product details.
 */
package unnamed

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity

/** Nothing is bought yet: the sheet offers Pro and the subscription, with their prices when the store has them. */
class BoughtNothingSheet(activity: PurchaseProActivity) : PurchaseSheet(activity) {

    override fun onSheetDismissed() {
        // Empty while the details are not loaded or carry no price, and the labels below test for
        // that.
        val proPrice = activity.proDetails?.price.orEmpty()
        val subscriptionPrice = activity.subscriptionDetails?.price.orEmpty()

        primaryButton.apply {
            visibility = View.VISIBLE
            text = if (proPrice.isEmpty()) activity.getText(R.string.purchase_buy_pro)
            else activity.getString(R.string.purchase_buy_pro_price, proPrice)
            setOnClickListener { activity.launchProPurchase() }
        }
        secondaryButton.apply {
            visibility = View.VISIBLE
            // An available free trial takes priority over any price, and a missing price falls
            // back to the plain label.
            text = when {
                activity.presenter.isSubFreeTrialAvailable -> activity.getText(R.string.purchase_subscribe_free_trial)
                subscriptionPrice.isEmpty() -> activity.getText(R.string.sub_button)
                else -> activity.getString(R.string.purchase_subscribe_price, subscriptionPrice)
            }
            setOnClickListener { activity.launchSubscriptionPurchase() }
        }
    }
}
