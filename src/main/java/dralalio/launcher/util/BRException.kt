/*
 * Wraps a billing result, possibly null, as an exception whose message comes from the result or a
 * fixed text when null.
 */
package dralalio.launcher.util

import com.android.billingclient.api.BillingResult

class BRException(private val billingResult: BillingResult?) : Exception(
    billingResult?.let { billingResult.billingResultMessage() } ?: "result is null"
) {

    // 6 = ERROR, 2 = SERVICE_UNAVAILABLE
    fun isRetryable(): Boolean {
        // A null result makes both comparisons false, so it never counts as retryable.
        return billingResult?.responseCode == 6
                || billingResult?.responseCode == 2
    }
}
