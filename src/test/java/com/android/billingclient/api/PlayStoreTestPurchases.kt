package com.android.billingclient.api

import org.json.JSONObject

/** Test code only: gives the stand-in store an owned purchase (the store itself never buys anything). */
object PlayStoreTestPurchases {

    /** Makes the store own [sku] under [purchaseToken], not yet acknowledged. */
    fun own(sku: String, purchaseToken: String) {
        val json = JSONObject()
            .put("productId", sku)
            .put("purchaseToken", purchaseToken)
            .put("orderId", "order-$purchaseToken")
            .put("purchaseTime", System.currentTimeMillis())
            .put("type", BillingClient.SkuType.INAPP)
            .put("acknowledged", false)
        synchronized(PlayStoreStandIn::class.java) { PlayStoreStandIn.owned += Purchase(json.toString(), "") }
    }

    fun clear() = synchronized(PlayStoreStandIn::class.java) { PlayStoreStandIn.owned.clear() }
}
