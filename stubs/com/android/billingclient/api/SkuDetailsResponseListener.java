// Stand-in for com.android.billingclient.api.SkuDetailsResponseListener (Google Play Billing Library, not
// served by Maven Central): receives the details of the queried products.
package com.android.billingclient.api;

import androidx.annotation.Nullable;
import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList);
}
