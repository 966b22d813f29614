// Stand-in for com.android.billingclient.api.BillingFlowParams (Google Play Billing Library, not served by
// Maven Central): the product a purchase flow is started for.
package com.android.billingclient.api;

public final class BillingFlowParams {
    private SkuDetails skuDetails;

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public String getSku() {
        return skuDetails.getSku();
    }

    public String getSkuType() {
        return skuDetails.getType();
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private SkuDetails skuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            return params;
        }
    }
}
