// Stand-in for the Android In-App Billing v3 library's PurchaseData: what a purchase is of and its state.
package com.anjlab.android.iab.v3;

public class PurchaseData {

    public String productId;
    public PurchaseState purchaseState;
    public boolean autoRenewing;
}
