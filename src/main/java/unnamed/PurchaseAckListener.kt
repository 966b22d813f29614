/*
 * Bridges the billing library's acknowledgement callback to a suspended coroutine. An OK response
 * refreshes purchases and resumes normally. Any other response is logged and resumes with a
 * PVException that wraps the purchase.
 */
package unnamed

import dralalio.launcher.util.BRException
import dralalio.launcher.util.PVException
import dralalio.launcher.util.reportError
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class PurchaseAckListener(
    private val continuation: CancellableContinuation<Unit>,
    private val purchaseModel: PurchaseModel,
    private val purchase: Purchase,
) : AcknowledgePurchaseResponseListener {

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult?) {
        // A null result gives a null code, which matches no listed branch and falls to else, so it
        // is reported.
        when (billingResult?.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchaseModel.refreshPurchases()
                continuation.resume(Unit)
                // Returning skips the shared failure path below; resuming a continuation twice
                // throws.
                return
            }
            // Not reported
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.ERROR,
            -> Unit
            // A lost connection starts a reconnect attempt, yet this acknowledgement still fails.
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED ->
                purchaseModel.connection.tryConnect()
            else -> reportError(BRException(billingResult))
        }
        val e = BRException(billingResult)
        ErrorLogger.logAndReport(e, "Acknowledgment failed")
        // The first argument depends only on isRetryable, 0 when retryable and 6 otherwise.
        continuation.resumeWithException(
            PVException(
                if (e.isRetryable()) 0 else 6,
                PurchaseInfo(purchase),
                BRException(billingResult),
            )
        )
    }
}
