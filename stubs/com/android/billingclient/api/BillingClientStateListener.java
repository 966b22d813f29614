// Stand-in for com.android.billingclient.api.BillingClientStateListener (Google Play Billing Library, not
// served by Maven Central): told when a connection to the store is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
