package unnamed

import com.android.billingclient.api.Purchase
import dralalio.launcher.util.purchaseToString

/** What a purchase error ([dralalio.launcher.util.PVException]) tells about the store's purchase it is about. */
class ErrorInfo(private val purchase: Purchase) {

    /** Whether the store completed the purchase (it is no longer pending). */
    fun isCompleted(): Boolean = purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    fun details(): String = purchase.purchaseToString()
}

typealias PurchaseInfo = ErrorInfo
