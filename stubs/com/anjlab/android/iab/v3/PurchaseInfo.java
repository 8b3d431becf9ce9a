// Stand-in for the Android In-App Billing v3 library's PurchaseInfo: a purchase, as the store reports it.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final PurchaseData purchaseData;

    public PurchaseInfo(PurchaseData purchaseData) {
        this.purchaseData = purchaseData;
    }
}
