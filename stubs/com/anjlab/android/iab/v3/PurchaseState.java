// Stand-in for the Android In-App Billing v3 library's PurchaseState: only the state the app checks.
package com.anjlab.android.iab.v3;

public enum PurchaseState {
    PurchasedSuccessfully
}
