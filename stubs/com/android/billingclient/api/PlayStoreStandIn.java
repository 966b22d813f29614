// Part of the stand-in for the Google Play Billing Library (not served by Maven Central): what the stand-in
// store holds. It starts unpaid, owning nothing, and no main code adds to it; only a test (in this package,
// among the tests) may fill `owned` to make the store report purchases as owned.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStoreStandIn {
    static final List<Purchase> owned = new ArrayList<>();

    private PlayStoreStandIn() {
    }

    static synchronized List<Purchase> ownedPurchases(String skuType) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (skuType.equals(typeOf(purchase))) {
                result.add(purchase);
            }
        }
        return result;
    }

    static synchronized boolean owns(String sku) {
        for (Purchase purchase : owned) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    /** Marks the owned purchase with [purchaseToken] acknowledged; false if the store does not own it. */
    static synchronized boolean acknowledge(String purchaseToken) {
        for (int i = 0; i < owned.size(); i++) {
            Purchase purchase = owned.get(i);
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                try {
                    JSONObject json = new JSONObject(purchase.getOriginalJson());
                    json.put("acknowledged", true);
                    owned.set(i, new Purchase(json.toString(), purchase.getSignature()));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                return true;
            }
        }
        return false;
    }

    private static String typeOf(Purchase purchase) {
        try {
            return new JSONObject(purchase.getOriginalJson()).optString("type", BillingClient.SkuType.INAPP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
