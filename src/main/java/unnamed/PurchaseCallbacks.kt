package unnamed

/** The callbacks of a purchase flow ([PurchasesFlowCollector]). */
object PurchaseCallbacks {
    /** Told once the purchase of a flow is stored. */
    fun interface Listener {
        fun onPurchaseStored(purchase: PurchaseParams)
    }
}
