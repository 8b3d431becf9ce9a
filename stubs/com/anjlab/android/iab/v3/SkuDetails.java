// Stand-in for the Android In-App Billing v3 library's SkuDetails: a product's price and trial as the store lists them.
package com.anjlab.android.iab.v3;

public class SkuDetails {

    public final String productId;
    public final String priceText;
    public final Double priceValue;
    public final boolean haveTrialPeriod;
    /** An ISO 8601 period such as "P3D", or "" without a trial. */
    public final String subscriptionFreeTrialPeriod;

    SkuDetails(String productId, String priceText, Double priceValue, boolean haveTrialPeriod,
               String subscriptionFreeTrialPeriod) {
        this.productId = productId;
        this.priceText = priceText;
        this.priceValue = priceValue;
        this.haveTrialPeriod = haveTrialPeriod;
        this.subscriptionFreeTrialPeriod = subscriptionFreeTrialPeriod;
    }
}
