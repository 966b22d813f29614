package com.android.billingclient.api

import android.content.Context
import android.preference.PreferenceManager
import dralalio.launcher.server.BackendStandIn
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

    /** Pro bought as pro_iap: the store owns it, [backend] (started here) verifies it, the app is pointed at that. */
    fun ownPro(context: Context, backend: BackendStandIn) {
        backend.start()
        backend.addPurchase("token-1", "pro_iap")
        own("pro_iap", "token-1")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString("dralalio.launcher.key.BACKEND_URL", backend.url())
            .putString("dralalio.launcher.key.BACKEND_PUBLIC_KEY", backend.publicKeyBase64())
            .commit()
    }

    fun clear() = synchronized(PlayStoreStandIn::class.java) { PlayStoreStandIn.owned.clear() }
}
