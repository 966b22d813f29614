/*
 * Puts the sheet into its waiting state when the onSheetDismissed hook runs. The progress text and
 * circle are shown, the primary button opens the internet settings through the InternetManager,
 * and the secondary button is hidden.
 */
package unnamed

import android.view.View
import dralalio.launcher.R
import dralalio.launcher.purchase.ui.PurchaseProActivity

/** The purchase waits for an internet connection; the sheet leads to the internet settings. */
class WaitingForConnectionSheet(
    activity: PurchaseProActivity,
    private val internet: InternetManager,
) : PurchaseSheet(activity) {

    override fun onSheetDismissed() {
        progressText.apply {
            visibility = View.VISIBLE
            text = activity.getText(R.string.purchase_waiting_for_connection)
        }
        progressCircle.visibility = View.VISIBLE
        primaryButton.apply {
            visibility = View.VISIBLE
            text = activity.getText(R.string.purchase_open_internet_settings)
            setOnClickListener { internet.openInternetSettings() }
        }
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        secondaryButton.visibility = View.GONE
    }
}
