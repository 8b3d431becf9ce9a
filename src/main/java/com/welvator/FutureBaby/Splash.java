/*
 * Shows an animated loader, then sends the user to MainActivity once it has checked what the user
 * owns. On each resume, after a one-second delay, it checks connectivity; if online it starts the
 * billing library. Once billing is ready it loads owned purchases, queries the in-app product
 * details and, only after that succeeds, the subscription details. Along the way it fills static
 * price, currency and trial fields and stores one combined "purchased" flag through
 * PreferenceManager. The offline path, billing error 3, either detail-query error and the finished
 * subscription query all end in dismissLoader.
 */
package com.welvator.FutureBaby;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.PurchaseState;
import com.anjlab.android.iab.v3.SkuDetails;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class Splash extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    Loader mLoader;
    BillingProcessor billingProcessor;
    ImageView loaderImg;
    /**
     * Static so the prices and texts filled in isAlreadyPurchased can be read without this
     * activity instance, which finishes right after the queries end.
     */
    static String inAppSKUPrice = "";
    static String subscribeSkuPriceWeekly = "";
    /**
     * Becomes true only after the subscription-details success callback runs; neither query's
     * error path sets it.
     */
    public static boolean isAllPurchaseDetailsGet;

    /**
     * Only isInAppPurchased and isSubscribedWeekly are assigned in this class; all four are ORed
     * into the stored "purchased" flag.
     */
    boolean isInAppPurchased = false, isInAppPurchasedDiscounted = false, isSubscribedWeekly = false, isSubscribedMonthly = false;
    static String inAppCurrency = "";
    static String subscribeWeeklyCurrency = "";
    /**
     * Makes the error-code-3 navigation in onBillingError happen at most once per instance.
     */
    private boolean isBillingErrorHandled = false;
    /**
     * Both purchase-load callbacks check this, so the detail queries in isAlreadyPurchased start
     * at most once per instance.
     */
    private boolean isAsyncMethodFinished = false;

    /**
     * Holds one character taken from the trial period text; for "P3D", charAt(1) gives "3".
     */
    static String weeklyTrialPeriod = "";
    //Subscription Id
    ArrayList<String> subscribeSkuList = new ArrayList<>();
    //SKU Id
    ArrayList<String> inAppSkuList = new ArrayList<>();

    String TAG = "Splash";

    PurchaseInfo subscriptionPurchaseInfo;

    /**
     * Reset to 0 on every onCreate of this activity.
     */
    static int rateCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Lets the layout draw behind the system bars while keeping insets stable.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        loaderImg = findViewById(R.id.loaderImageSplash);
        rateCount =0;

        Glide.with(this).asGif().load(R.drawable.loader_gif).into(loaderImg);

        mLoader = new Loader(this);

        PreferenceManager.init(this);

        // Clears the stored NextTimeKey value on every launch of this screen.
        PreferenceManager.removePreference(Constants.NextTimeKey);

        //In-app product id
        inAppSkuList.add("removeads");
        //Subscription product id
        subscribeSkuList.add("weekly");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The handler is created on the main thread, so the check runs there one second later.
        // Because onPause releases the billing processor, every resume builds a new one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //CHECK CONNECTION
                if (isDeviceOnlineInSplash(Splash.this)) {
                    // Passing this activity as the handler routes onBillingInitialized and
                    // onBillingError back here; initialize() starts the asynchronous connection.
                    billingProcessor = new BillingProcessor(Splash.this, "", Splash.this);
                    billingProcessor.initialize();
                } else {
                    // Offline, the app moves on at once without writing the "purchased" flag.
                    dismissLoader();
                }
            }
        }, 1000);

    }

    /**
     * Returns true only when an active network exists and reports connected; a missing network or
     * any exception thrown while asking gives false.
     */
    private boolean isDeviceOnlineInSplash(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != connectivityManager.getActiveNetworkInfo()) {
                return connectivityManager.getActiveNetworkInfo().isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable PurchaseInfo details) {
        Log.d(TAG, "onProductPurchased: " + productId + " --- " +details.purchaseData.productId);

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // Only error code 3 with a non-null throwable moves on to MainActivity; other codes are
        // ignored here.
        if (error != null && errorCode == 3 && !isBillingErrorHandled) {
            dismissLoader();
            isBillingErrorHandled = true;
        }
    }

    @Override
    public void onBillingInitialized() {
        // If the processor is not connected here, no query starts from this callback.
        if (billingProcessor.isConnected()) {
            // Success and error both continue to isAlreadyPurchased, so the price and ownership
            // checks run even when owned purchases fail to load.
            billingProcessor.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
                @Override
                public void onPurchasesSuccess() {
                    if (!isAsyncMethodFinished) {
                        isAlreadyPurchased();
                    }
                }

                @Override
                public void onPurchasesError() {
                    if (!isAsyncMethodFinished) {
                        isAlreadyPurchased();
                    }
                }
            });
        }
    }

    public void isAlreadyPurchased() {

        // Set before the first async call, so a second purchase callback arriving later does not
        // start the queries again.
        isAsyncMethodFinished = true;

        //Get All Product in SKU Details with price
        billingProcessor.getPurchaseListingDetailsAsync(inAppSkuList, new BillingProcessor.ISkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(List<SkuDetails> products) {
                //CHECK FILTER IN LIST AND UPDATE PRICE
                if (products != null && products.size() != 0) {
                    for (int i = 0; i < products.size(); i++) {
                        String id = products.get(i).productId;
                        if (id.equals("removeads")) {
                            Log.d(TAG, "onSkuDetailsResponse: " + billingProcessor.listOwnedProducts());
                            inAppCurrency = products.get(i).priceText;
                            Log.d(TAG, "isPurchased :" + billingProcessor.isPurchased("removeads"));
                            PurchaseInfo purchaseInfo = billingProcessor.getPurchaseInfo("removeads");
                            // Needs a non-null purchase record plus one of: a successful purchase
                            // state, any owned product listed, or isPurchased for this id. With a
                            // null record the product counts as not bought.
                            if (purchaseInfo != null && (purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully ||
                                    !billingProcessor.listOwnedProducts().isEmpty() || billingProcessor.isPurchased(products.get(i).productId))) {
                                isInAppPurchased = true;
                                Log.d(TAG, "onSkuDetailsResponse: " + purchaseInfo.purchaseData.purchaseState);
                            }
                            // Stored as text of the numeric price; the formatted price with
                            // currency went to inAppCurrency above.
                            inAppSKUPrice = String.valueOf(products.get(i).priceValue);
                            Log.d(TAG, "onSkuDetailsResponse: inAppSKUPrice: " + inAppSKUPrice);
                        }
                    }
                }

                //Get All Subscription Product in SKU Details with price
                billingProcessor.getSubscriptionsListingDetailsAsync(subscribeSkuList, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {

                        Log.d(TAG, "onSkuDetailsResponse: Response list: "+products);

                        //CHECK FILTER IN LIST AND UPDATE PRICE
                        if (products != null && !products.isEmpty()) {
                            for (int i = 0; i < products.size(); i++) {
                                String id = products.get(i).productId;
                                if (id.equals("weekly")) {
                                    //CHECK FILTER IN LIST AND UPDATE PRICE
                                    subscribeWeeklyCurrency = products.get(i).priceText;
                                    Log.d(TAG, "onSkuDetailsResponse: Weekly Subscription Price: " +products.get(i).priceText);

                                    if (products.get(i).haveTrialPeriod){
                                        if (!products.get(i).subscriptionFreeTrialPeriod.isEmpty()){
                                            // Only runs when the product reports a trial and the
                                            // period text is non-empty.
                                            weeklyTrialPeriod = String.valueOf(products.get(i).subscriptionFreeTrialPeriod.charAt(1));
                                            Log.d(TAG, "onSkuDetailsResponse: weekly trial period: " +products.get(i).subscriptionFreeTrialPeriod.charAt(1));
                                        }
                                    }

                                    Log.d(TAG, "onSkuDetailsResponse: --- "+ billingProcessor.getSubscriptionPurchaseInfo("weekly"));
                                    // The same purchase record is fetched several times; a null
                                    // record leaves isSubscribedWeekly false.
                                    if (billingProcessor.getSubscriptionPurchaseInfo("weekly") != null) {
                                        subscriptionPurchaseInfo = billingProcessor.getSubscriptionPurchaseInfo("weekly");
                                        if (hasSubscription(billingProcessor.getSubscriptionPurchaseInfo("weekly"))) {
                                            isSubscribedWeekly = true;
                                        }
                                    }

                                    Log.d(TAG, "onSkuDetailsResponse: isSubscribedWeekly: " + isSubscribedWeekly);
                                    subscribeSkuPriceWeekly = String.valueOf(products.get(i).priceValue);

                                    Log.d(TAG, "onSkuDetailsResponse: weekly Price: " +products.get(i).priceText);
                                }
                            }
                        }

                        //CHECK HAS PURCHASED OR HAS NOT
                        PreferenceManager.putBoolean("purchased", (isInAppPurchased ||
                                isInAppPurchasedDiscounted ||
                                isSubscribedMonthly ||
                                isSubscribedWeekly));

                        isAllPurchaseDetailsGet = true;


                        dismissLoader();

                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                        Log.d(TAG, "onSkuDetailsError: error: " + error);

                        dismissLoader();
                    }
                });
            }

            @Override
            public void onSkuDetailsError(String error) {
                Log.d(TAG, "onSkuDetailsError: error: " + error);
                dismissLoader();
            }
        });

    }

    /**
     * Counts as subscribed when the purchase succeeded, the subscription auto-renews, or any owned
     * subscription is listed; a null record gives false.
     */
    private boolean hasSubscription(PurchaseInfo purchaseInfo) {
        if (purchaseInfo != null) {
            Log.d(TAG, "isAutoRenewing: " + purchaseInfo.purchaseData.autoRenewing);
            return purchaseInfo.purchaseData.purchaseState == PurchaseState.PurchasedSuccessfully || purchaseInfo.purchaseData.autoRenewing ||
                    !billingProcessor.listOwnedSubscriptions().isEmpty();
        } else {
            return false;
        }
    }


    /**
     * Shows the Loader dialog non-cancelable over a transparent window background.
     */
    private void startLoader() {
        mLoader.setCancelable(false);
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoader.show();
    }

    /**
     * Despite the name, it opens MainActivity and finishes this activity; the dialog itself is
     * closed in onPause.
     */
    private void dismissLoader() {
        startActivity(new Intent(Splash.this, MainActivity.class));
        finish();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Closes the dialog if it is still up, so it is not left attached to a finishing activity.
        if (mLoader.isShowing()) {
            mLoader.dismiss();
        }
        // The processor is null when the delayed check has not run yet or took the offline path.
        if (billingProcessor != null)
            billingProcessor.release();

    }
}
