// Stand-in for com.android.billingclient.api.AcknowledgePurchaseResponseListener (Google Play Billing
// Library, not served by Maven Central): told whether a purchase was acknowledged.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
