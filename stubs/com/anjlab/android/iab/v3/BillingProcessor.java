// Stand-in for the Android In-App Billing v3 library's BillingProcessor: no store is here, so it lists a small catalog, owns nothing, and every purchase ends unpaid.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BillingProcessor {

    /** The store's error code for a purchase that the user cancelled. */
    private static final int USER_CANCELED = 1;

    private static final Map<String, SkuDetails> PRODUCTS = Map.of(
            "removeads", new SkuDetails("removeads", "$9.99", 9.99, false, ""));
    private static final Map<String, SkuDetails> SUBSCRIPTIONS = Map.of(
            "weekly", new SkuDetails("weekly", "$2.99", 2.99, true, "P3D"));

    private final IBillingHandler handler;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private boolean connected;

    /**
     * Context and licenseKey are ignored here, while the library uses them to reach Google Play
     * and to verify purchase signatures.
     */
    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey,
                                                       IBillingHandler handler) {
        return new BillingProcessor(context, licenseKey, handler);
    }

    /**
     * Connects at once, with no store to bind to, and posts onBillingInitialized to the main
     * looper.
     */
    public void initialize() {
        connected = true;
        mainThread.post(handler::onBillingInitialized);
    }

    public boolean isConnected() {
        return connected;
    }

    public void release() {
        connected = false;
    }

    /**
     * Always reports success without querying Google Play, and onPurchasesError is never called.
     */
    public void loadOwnedPurchasesFromGoogleAsync(IPurchasesResponseListener listener) {
        mainThread.post(listener::onPurchasesSuccess);
    }

    public void getPurchaseListingDetailsAsync(ArrayList<String> productIds,
                                               ISkuDetailsResponseListener listener) {
        answerListing(PRODUCTS, productIds, listener);
    }

    public void getSubscriptionsListingDetailsAsync(ArrayList<String> productIds,
                                                    ISkuDetailsResponseListener listener) {
        answerListing(SUBSCRIPTIONS, productIds, listener);
    }

    /**
     * Never calls onSkuDetailsError, since no store request is made that could fail.
     */
    private void answerListing(Map<String, SkuDetails> catalog, List<String> productIds,
                               ISkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String id : productIds) {
            if (catalog.containsKey(id)) {
                details.add(catalog.get(id));
            }
        }
        mainThread.post(() -> listener.onSkuDetailsResponse(details));
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<>();
    }

    public List<String> listOwnedSubscriptions() {
        return new ArrayList<>();
    }

    public boolean isPurchased(String productId) {
        return false;
    }

    public PurchaseInfo getPurchaseInfo(String productId) {
        return null;
    }

    public PurchaseInfo getSubscriptionPurchaseInfo(String productId) {
        return null;
    }

    /** Returns false: no purchase flow starts, and the handler hears that the user did not pay. */
    public boolean purchase(Activity activity, String productId) {
        return refuse(productId);
    }

    /** Returns false: no purchase flow starts, and the handler hears that the user did not pay. */
    public boolean subscribe(Activity activity, String productId) {
        return refuse(productId);
    }

    private boolean refuse(String productId) {
        Throwable error = new Throwable("The user did not pay for " + productId
                + ": no store is here to take payment.");
        mainThread.post(() -> handler.onBillingError(USER_CANCELED, error));
        return false;
    }

    public interface IBillingHandler {

        void onProductPurchased(String productId, PurchaseInfo details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    public interface IPurchasesResponseListener {

        void onPurchasesSuccess();

        void onPurchasesError();
    }

    public interface ISkuDetailsResponseListener {

        void onSkuDetailsResponse(List<SkuDetails> products);

        void onSkuDetailsError(String error);
    }
}
