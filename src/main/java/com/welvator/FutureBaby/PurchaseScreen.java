/*
 * Shows a paywall offering a one-time "removeads" product and a "weekly" subscription through the
 * anjlab BillingProcessor, and closes itself once either is owned or bought. onCreate builds the
 * views, starts the billing connection and shows a blocking loader. Unless Splash already holds
 * all details, onBillingInitialized loads owned purchases and then calls getPurchaseStatePayment,
 * which fetches in-app details first and only then subscription details before dismissing the
 * loader. Prices are read from and written back to static fields on Splash so later openings show
 * them at once. A successful or already-owned purchase stores the "purchased" preference, which
 * relies on PreferenceManager.init having run in initialize.
 */
package com.welvator.FutureBaby;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as the billing handler, so the library delivers its purchase, restore, error
 * and initialization callbacks to this activity.
 */
public class PurchaseScreen extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    private static final String TAG = "PurchaseScreen";
    ConstraintLayout weeklyParent, lifetimeParent;
    TextView weeklyPrice, lifetimePrice, trialPeriod, privacy, terms;
    BillingProcessor billingProcessor;
    ImageView close, top_gif;
    Loader mLoader;

    /**
     * Holds this activity so the anonymous billing listeners can use it as a Context and finish
     * it, where "this" would mean the listener.
     */
    PurchaseScreen purchaseScreen;

    /**
     * Product IDs passed to the in-app and subscription detail requests in
     * getPurchaseStatePayment; initialize adds one ID to each list.
     */
    private final ArrayList<String> stringArrayList = new ArrayList<>();
    private final ArrayList<String> subscribeSkuArrayList = new ArrayList<>();
    int selectedPurchaseType = 1; // 1 for inapp purchase 0 for subscription purchase

    /**
     * Combined in the final check of the subscription callback; any one being true marks the user
     * as premium and closes the screen.
     */
    boolean isInappPurchased = false, isInAppDiscountPurchased = false,
            isWeekSubscriptionPurchased = false, isMonthSubscriptionPurchased = false;
    private String tempSku = "", inAppPaymentCurrency = "", subscribePaymentWeeklyCurrency = "",
            weeklyTrialPayment = "";
    /**
     * Set at the start of getPurchaseStatePayment so the detail requests start only once,
     * whichever owned-purchases callback arrives.
     */
    private boolean isAsycnMethodFinishedInPayment = false;
    /**
     * Overwritten only when the library returns info for "weekly", so a null lookup keeps whatever
     * it held before.
     */
    PurchaseInfo subscriptionPurchaseInfo;

    /**
     * Sticky across calls: once checkAlreadyPurchaseStatus sets it, it stays true for the life of
     * the activity.
     */
    private boolean isAnyOfProductPurchased = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_screen);
        // Lets the layout draw behind the status bar while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        initialize();
        clickListeners();
    }

    public void initialize() {

        weeklyParent = findViewById(R.id.weeklyLayoutPurchase);
        lifetimeParent = findViewById(R.id.lifetimeLayoutPurchase);
        weeklyPrice = findViewById(R.id.weeklyPricePurchase);
        lifetimePrice = findViewById(R.id.lifetimePricePurchase);
        top_gif = findViewById(R.id.gif_purchase);
        close = findViewById(R.id.closePurchase);
        trialPeriod = findViewById(R.id.trialPeriodPurchase);
        terms = findViewById(R.id.terms);
        privacy = findViewById(R.id.privacy);

        Glide.with(this)
                .asGif()
                .load(R.drawable.purchase_gif)
                .into(top_gif);
        // Both plan layouts are marked selected so each shows its selected state together, not
        // only the one tapped.
        weeklyParent.setSelected(true);
        lifetimeParent.setSelected(true);

        purchaseScreen = this;
        // The handler is this activity; the connection starts with initialize() below and results
        // arrive later through the callbacks.
        billingProcessor = BillingProcessor.newBillingProcessor(this,
                "", this); // create a BillingProcessor object

        billingProcessor.initialize();
        //Non-Consumable
        stringArrayList.add("removeads");
        //Subscription
        subscribeSkuArrayList.add("weekly");

        PreferenceManager.init(this);

        // The loader stays up until a details or error path calls dismissLoader, or onDestroy
        // closes it.
        startLoader();

        // Cached prices from Splash are shown at once; an empty value means none was fetched yet,
        // so the layout text stays.
        if (!Splash.inAppCurrency.isEmpty()) {
            lifetimePrice.setText(Splash.inAppCurrency + " / Lifetime");
        }

        if (!Splash.subscribeWeeklyCurrency.isEmpty()) {
            weeklyPrice.setText(Splash.subscribeWeeklyCurrency + " / Week");
        }
    }

    /**
     * Both plan taps record the plan type first, because initializePurchaseOnClick branches on it:
     * 1 buys "removeads", 0 subscribes to "weekly".
     */
    public void clickListeners() {
        lifetimeParent.setOnClickListener(view -> {
            selectedPurchaseType = 1;
            initializePurchaseOnClick();
        });

        weeklyParent.setOnClickListener(view -> {
            selectedPurchaseType = 0;
            initializePurchaseOnClick();
        });

        close.setOnClickListener(view -> finish());

        terms.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.TERMS_CONDITIONS));
            startActivity(intent);
        });

        privacy.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.PRIVACY_POLICY));
            startActivity(intent);
        });
    }

    /**
     * When billing is not connected, the screen shows a toast and closes instead of starting a
     * purchase flow.
     */
    public void initializePurchaseOnClick() {
        if (billingProcessor.isConnected()) {
            if (selectedPurchaseType == 0) {
                billingProcessor.subscribe(this, "weekly");
            } else if (selectedPurchaseType == 1) {
                billingProcessor.purchase(this, "removeads");
            }
        } else {
            Toast.makeText(this, "Purchase not available", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    //Purchase complete listener
    @Override
    public void onProductPurchased(String productId, PurchaseInfo details) {
        Log.d(TAG, "onProductPurchased: " + details + " ----- " + productId);
        // Only the PurchasedSuccessfully state counts; null details or other states leave the
        // screen open for another try.
        if (details != null && details.purchaseData.purchaseState.equals(PurchaseState.PurchasedSuccessfully)) {
            PreferenceManager.putBoolean("purchased", true);
            if (!purchaseScreen.isFinishing()) {
                purchaseScreen.finish();
            }
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d(TAG, "onPurchaseHistoryRestored....");
    }

    //Purchase error listener
    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Log.d(TAG, "onBillingError: " + error + " - " + errorCode);
        // The loader is dismissed for every error, but only code 101 replaces both price labels
        // with failure text and shows a toast.
        dismissLoader();
        if (errorCode == 101){
            weeklyPrice.setText("Failed To Fetch Price");
            lifetimePrice.setText("Failed To Fetch Price");
            Toast.makeText(this, "Billing initialization failed!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBillingInitialized() {
        // If Splash already fetched everything, only the loader is dismissed and the cached prices
        // from initialize remain.
        if (billingProcessor.isConnected()) {
            if (!Splash.isAllPurchaseDetailsGet) {
                //Purchase async method
                billingProcessor.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
                    @Override
                    public void onPurchasesSuccess() {
                        Log.e(TAG, "onPurchasesSuccess...");
                        // Success and error both continue to the detail requests, so a failed
                        // owned-purchases load still lets prices appear.
                        if (!isAsycnMethodFinishedInPayment) {
                            getPurchaseStatePayment();
                        }
                    }

                    @Override
                    public void onPurchasesError() {
                        Log.e(TAG, "onPurchasesError...");
                        if (!isAsycnMethodFinishedInPayment) {
                            getPurchaseStatePayment();
                        }
                    }
                });
            } else {
                dismissLoader();
            }
        }
    }

    public void getPurchaseStatePayment() {
        isAsycnMethodFinishedInPayment = true;
        billingProcessor.getPurchaseListingDetailsAsync(stringArrayList, new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> products) {
                if (products != null) {
                    // Every returned product is scanned, but only "removeads" updates the price,
                    // the Splash cache and the ownership flag.
                    if (products.size() > 0) for (int i = 0; i < products.size(); i++) {
                        if (products.get(i).productId.equals("removeads")) {
                            tempSku = String.valueOf(products.get(i).priceValue);
                            Log.d(TAG, "isPurchasedGet: " + billingProcessor.isPurchased("removeads"));
                            inAppPaymentCurrency = products.get(i).priceText;
                            // The label is written here only when no cached price was shown
                            // earlier; the Splash cache is refreshed either way.
                            if (Splash.inAppCurrency.isEmpty()) {
                                lifetimePrice.setText(inAppPaymentCurrency + " / Lifetime");
                            }
                            Splash.inAppCurrency = inAppPaymentCurrency;
                            // Ownership is checked only when the library holds purchase info for
                            // the product, leaving isInappPurchased false otherwise.
                            if (billingProcessor.getPurchaseInfo(products.get(i).productId) != null) {
                                isInappPurchased = checkAlreadyPurchaseStatus(products.get(i).productId);
                            }
                        }

                    }
                }
                Log.d(TAG, "getInAppPurchaseList: " + tempSku);
                //Subscription async method
                billingProcessor.getSubscriptionsListingDetailsAsync(subscribeSkuArrayList, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> sproducts) {
                        if (sproducts != null && !sproducts.isEmpty()) {
                            for (int i = 0; i < sproducts.size(); i++) {
                                if (sproducts.get(i).productId.equals("weekly")) {
                                    subscribePaymentWeeklyCurrency = sproducts.get(i).priceText;
                                    if (sproducts.get(i).haveTrialPeriod) {
                                        if (!sproducts.get(i).subscriptionFreeTrialPeriod.isEmpty()) {
                                            // The trial period is an ISO 8601 duration, so for
                                            // "P3D" charAt(1) yields "3".
                                            weeklyTrialPayment = String.valueOf(sproducts.get(i).subscriptionFreeTrialPeriod.charAt(1));
                                        }
                                    }
                                    // The weekly label is rewritten only when Splash has no cached
                                    // trial period and a trial digit was parsed here.
                                    if (Splash.weeklyTrialPeriod.isEmpty()) {
                                        if (!weeklyTrialPayment.isEmpty()) {
                                            weeklyPrice.setText(subscribePaymentWeeklyCurrency + " / Week");
                                        }
                                    }

                                    Splash.subscribeWeeklyCurrency = subscribePaymentWeeklyCurrency;
                                    if (billingProcessor.getSubscriptionPurchaseInfo(sproducts.get(i).productId) != null) {
                                        subscriptionPurchaseInfo = billingProcessor.getSubscriptionPurchaseInfo(sproducts.get(i).productId);
                                    }
                                    // Recomputed on every "weekly" match from the possibly older
                                    // subscriptionPurchaseInfo.
                                    isWeekSubscriptionPurchased = hasSubscriptionPayment(subscriptionPurchaseInfo);
                                }
                            }
                        }
                        // The loader is dismissed before deciding; if any ownership flag is true,
                        // the preference is stored, a toast shown and the screen closed.
                        dismissLoader();
                        if (isInappPurchased || isInAppDiscountPurchased || isWeekSubscriptionPurchased
                                || isMonthSubscriptionPurchased) {
                            PreferenceManager.putBoolean("purchased", true);
                            Toast.makeText(purchaseScreen, "You are already a Premium user.", Toast.LENGTH_SHORT).show();
                            if (!purchaseScreen.isFinishing()) {
                                purchaseScreen.finish();
                            }
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                        weeklyPrice.setText("Failed To Fetch Price");
                        lifetimePrice.setText("Failed To Fetch Price");
                        Log.d(TAG, "onSkuDetailsErrorPayment: " + error);
                        Toast.makeText(purchaseScreen, "Subscription data fetching failed.", Toast.LENGTH_SHORT).show();
                        dismissLoader();
                    }
                });
            }

            @Override
            public void onSkuDetailsError(String error) {
                weeklyPrice.setText("Failed To Fetch Price");
                lifetimePrice.setText("Failed To Fetch Price");
                Log.d(TAG, "onSkuDetailsErrorPayment: " + error);
                Toast.makeText(purchaseScreen, "Subscription data fetching failed.", Toast.LENGTH_SHORT).show();
                dismissLoader();
            }
        });
    }

    //Check if the user bought the license
    private boolean hasSubscriptionPayment(PurchaseInfo thisPurchase) {
        // Returns false for null; otherwise true when the state is PurchasedSuccessfully, the
        // purchase auto-renews, or the owned subscription list is non-empty, which covers any
        // subscription and not only "weekly".
        Log.d(TAG, "isAutoRenewing: " + billingProcessor.listOwnedSubscriptions());
        boolean purchase = false;
        if (thisPurchase != null) {
            Log.d(TAG, "isAutoRenewing: " + thisPurchase.purchaseData.autoRenewing);
            purchase = thisPurchase.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully || thisPurchase.purchaseData.autoRenewing || !billingProcessor.listOwnedSubscriptions().isEmpty();
        }
        return purchase;
    }

    /**
     * Returns the sticky field, so after one true result every later call returns true, even for a
     * product with no purchase.
     */
    private boolean checkAlreadyPurchaseStatus(String skuDetails) {

        PurchaseInfo purchaseInfo = billingProcessor.getPurchaseInfo(skuDetails);

        // Needs non-null purchase info, then accepts either the recorded purchase state or the
        // library's isPurchased result.
        if (purchaseInfo != null && (purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully
                || billingProcessor.isPurchased(skuDetails))) {

            Log.d(TAG, "checkAlreadyPurchaseStatus: " + billingProcessor.isPurchased(skuDetails));
            isAnyOfProductPurchased = true;
        }

        return isAnyOfProductPurchased;
    }

    //Initialize Loader
    private void startLoader() {
        // Non-cancelable so the user cannot dismiss it while billing data loads; the transparent
        // background shows only the loader content.
        mLoader = new Loader(this);
        mLoader.setCancelable(false);
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoader.show();
    }

    /**
     * The showing check makes repeat calls from the several success and error paths do nothing
     * after the first.
     */
    private void dismissLoader() {
        if (mLoader != null && mLoader.isShowing()) {
            mLoader.dismiss();
        }
    }

    /**
     * Releases the billing connection only when connected and closes a still-visible loader so its
     * window does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (billingProcessor.isConnected()) {
            billingProcessor.release();
        }
        if (mLoader != null && mLoader.isShowing()) {
            mLoader.dismiss();
        }
    }
}
