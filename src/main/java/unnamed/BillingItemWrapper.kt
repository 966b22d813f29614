package unnamed

import com.android.billingclient.api.TXtlc0Yo11kRSVm2rMWDqVlJlMTrP

/**
 * Each property reads the wrapped object on every access, and nothing is cached.
 */
class BillingItemWrapper(private val wrapped: TXtlc0Yo11kRSVm2rMWDqVlJlMTrP) : BillingItem {
    override val versionName: String get() = wrapped.CgmUTnvoZcduHbZhJ7LHRScKDG5Ul()
    /**
     * buildType comes from BillingItem's default, not from the wrapped object.
     */
    override val buildType: String get() = super<BillingItem>.buildType
    override val branch: String get() = wrapped.kdTXtlkTTtqMu0oKfrUXEuH71YP()
    override val isDebugBuild: Boolean get() = wrapped.dvBKYTxscRbWB9K()
    override val buildTime: Long get() = wrapped.aJh1VXsKYdvOweKRmH57QbOhkws()
    override val commitHash: String get() = wrapped.NOmZ42kjj4Nf56e7Tdr3jOoiX()
}
