/*
 * Exposes a billing library Purchase through BillingItem's properties, reading every value from
 * the wrapped purchase on each access.
 */
package unnamed

import com.android.billingclient.api.Purchase

class BillingItemWrapper(private val wrapped: Purchase) : BillingItem {
    /**
     * An order id of null reads as an empty string.
     */
    override val versionName: String get() = wrapped.orderId.orEmpty()
    override val buildType: String get() = super<BillingItem>.buildType
    override val branch: String get() = wrapped.sku
    override val isDebugBuild: Boolean get() = wrapped.isAcknowledged
    override val buildTime: Long get() = wrapped.purchaseTime
    override val commitHash: String get() = wrapped.purchaseToken
}
