/*
 * Runs a three-page ViewPager2 home screen with previous and next arrows and three bottom
 * indicator views, and opens one of three feature screens. Each page fragment calls back here: the
 * onXxFragment methods sync viewPagerPosition, arrow visibility and which indicator is black, and
 * the onClick methods bump one shared click counter and pick a target screen. The first such click
 * opens the screen at once. Later clicks go through showFullScreenAd, which, unless the
 * "purchased" preference is true, shows a loader, loads an interstitial and navigates once the ad
 * closes or fails. The banner follows the pause, resume and destroy lifecycle and is removed once
 * the purchase flag is set.
 */
package com.welvator.FutureBaby;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Each page fragment gets two hooks here: one reports that its page is shown, the other reports a
 * tap on its main action.
 */
public class MainActivity extends AppCompatActivity implements FutureBabyFragment.FBFragment,
        LikeParentFragment.LPFragment,
        BabyNameFragment.BNFragment,
        FutureBabyFragment.OnClickFBF,
        LikeParentFragment.OnClickLPF,
        BabyNameFragment.OnClickBNF {

    public static final String TAG = "MainActivityTAG";
    ImageView purchase, previous, next, settings;
    ViewPager2 viewPagerMain;
    View bottom1, bottom2, bottom3;
    LinearLayout bannerLayout;
    AdView mAdView = null;
    /**
     * Blocking progress dialog, shown only while an interstitial is loading.
     */
    Loader mLoader;
    /**
     * Holds the loaded interstitial until it is dismissed or fails to show, then is reset to null.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Target screen code: 1 opens CheckFutureBaby, 2 opens LikeParents, 3 opens BabyName.
     */
    int selectedActivity = 0;
    /**
     * Counts action taps from all three fragments together, so only the very first tap in this
     * activity skips the interstitial path.
     */
    int clickCounter = 0;
    /**
     * Mirrors the pager page, from 0 to 2, so the arrow listeners know which page to move to.
     */
    int viewPagerPosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Lets the layout draw behind the status bar while keeping stable insets.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // Views must be looked up before clickListeners attaches handlers to them.
        initializeOnCreate();
        clickListeners();
    }

    public void initializeOnCreate(){
        purchase = findViewById(R.id.purchaseBtnHomeScreen);
        viewPagerMain = findViewById(R.id.viewPagerMain);
        next = findViewById(R.id.nextBtnMain);
        previous = findViewById(R.id.previousBtnMain);
        bottom1 = findViewById(R.id.bottom1);
        bottom2 = findViewById(R.id.bottom2);
        bottom3 = findViewById(R.id.bottom3);
        settings = findViewById(R.id.settingsBtnHomeScreen);
        bannerLayout = findViewById(R.id.bannerLLMain);
        mAdView = findViewById(R.id.adViewMain);

        ViewPagerAdapter adapter = new ViewPagerAdapter(this);
        viewPagerMain.setAdapter(adapter);

        // A freshly attached adapter starts at item 0, so the first-page arrow and indicator state
        // is set here; later changes come from the fragment callbacks.
        viewPagerPosition = viewPagerMain.getCurrentItem();
        if (viewPagerPosition == 0) {
            previous.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
            bottom1.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_black));
            bottom2.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_white));
            bottom3.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_white));
        }

        // Must run before the getBoolean call below and the ones in onResume and showFullScreenAd.
        PreferenceManager.init(this);
        // Initialization runs asynchronously and its status is only logged; ad loads below don't
        // wait for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete: status: " + initializationStatus);
            }
        });

        // A bought upgrade hides the banner area and no banner is requested.
        if (PreferenceManager.getBoolean("purchased")) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            initAdMob();
        }
    }

    public void clickListeners(){
        purchase.setOnClickListener(v->{
            Intent purchaseScreen = new Intent(MainActivity.this, PurchaseScreen.class);
            startActivity(purchaseScreen);
        });

        settings.setOnClickListener(v->{
            Intent settingsIntent = new Intent(MainActivity.this, Settings.class);
            startActivity(settingsIntent);
        });

        // Only pages 0 and 1 can advance; on page 2 the tap does nothing. The position is updated
        // by hand right after the animated move.
        next.setOnClickListener(v->{
            if (viewPagerPosition == 0){
                viewPagerMain.setCurrentItem(viewPagerPosition + 1, true);
                viewPagerPosition = 1;
            } else if (viewPagerPosition == 1){
                viewPagerMain.setCurrentItem(viewPagerPosition + 1, true);
                viewPagerPosition = 2;
            }
        });

        // Mirror of next: only pages 1 and 2 can step back, and page 0 ignores the tap.
        previous.setOnClickListener(v->{
            if (viewPagerPosition == 1){
                viewPagerMain.setCurrentItem(viewPagerPosition - 1, true);
                viewPagerPosition = 0;
            } else if (viewPagerPosition == 2){
                viewPagerMain.setCurrentItem(viewPagerPosition - 1, true);
                viewPagerPosition = 1;
            }
        });
    }

    @Override
    public void onFBFragment(String text) {
        // A null text leaves the current state unchanged; any non-null value puts the UI on the
        // first page with the back arrow hidden.
        if (text != null){
            viewPagerPosition = 0;
            previous.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
            bottom1.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_black));
            bottom2.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_white));
            bottom3.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_white));
        }
    }

    @Override
    public void onClickFBF() {
        // Example: tapping here first gives counter 1 and opens the screen directly; a later tap
        // on any fragment gives 2 or more and takes the ad path.
        clickCounter++;
        selectedActivity = 1;
        checkAndShowAdOrMoveToNextActivity(selectedActivity, clickCounter);
    }

    @Override
    public void onLPFragment(String text) {
        // Middle page: both arrows visible and the second indicator black.
        if (text != null){
            viewPagerPosition = 1;
            previous.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            bottom1.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_white));
            bottom2.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_black));
            bottom3.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_white));
        }
    }

    @Override
    public void onClickLPF() {
        clickCounter++;
        selectedActivity = 2;
        checkAndShowAdOrMoveToNextActivity(selectedActivity, clickCounter);
    }

    @Override
    public void onBNFragment(String text) {
        // Last page: the next arrow is hidden and the third indicator black.
        if (text != null){
            viewPagerPosition = 2;
            previous.setVisibility(View.VISIBLE);
            next.setVisibility(View.GONE);
            bottom1.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_white));
            bottom2.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_white));
            bottom3.setBackground(getResources().getDrawable(R.drawable.bottom_item_bg_black));
        }
    }

    @Override
    public void onclickBNF() {
        clickCounter++;
        selectedActivity = 3;
        checkAndShowAdOrMoveToNextActivity(selectedActivity, clickCounter);
    }

    /**
     * Builds a request and a local banner AdView with the footer unit id, while the listener and
     * loadAd act on the mAdView field taken from the layout.
     */
    public void initAdMob() {
        AdRequest adRequest = new AdRequest.Builder().build();

        AdView mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getResources().getString(R.string.banner_home_footer));
        this.mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.d(TAG, "onAdClicked: clicked...");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.d(TAG, "onAdClosed: closed...");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On a load failure the banner view is destroyed and hidden, so no empty ad space
                // stays on screen.
                if (MainActivity.this.mAdView != null) {
                    MainActivity.this.mAdView.destroy();
                }
                MainActivity.this.mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.d(TAG, "onAdImpression: impression...");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d(TAG, "onAdLoaded: loaded...");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.d(TAG, "onAdOpened: opened...");
            }
        });
        this.mAdView.loadAd(adRequest);
    }

    /**
     * Unpurchased path: shows the loader, loads an interstitial and defers navigation to the ad
     * callbacks; the selectedActivity parameter is captured by those callbacks.
     */
    public void showFullScreenAd(int selectedActivity) {

        if (!PreferenceManager.getBoolean("purchased")) {
            // Non-cancelable, so the user can't start another action while the ad loads.
            startLoader();

            AdRequest adRequest = new AdRequest.Builder().build();

            InterstitialAd.load(this, getResources().getString(R.string.interstitial_full_screen), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // Handle the error.
                            super.onAdFailedToLoad(loadAdError);
                            // On a load failure the reference is cleared, the loader closed and
                            // the user still sent to the chosen screen, so a missing ad never
                            // blocks navigation.
                            MainActivity.this.mInterstitialAd = null;
                            String error =
                                    String.format(
                                            "domain: %s, code: %d, message: %s",
                                            loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                            Log.d(TAG, "onAdFailedToLoad: " + error);
                            dismissLoader();
                            moveToSelectedActivity(selectedActivity);
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            // Stored first because showInterstitial reads the field, not the
                            // callback parameter.
                            MainActivity.this.mInterstitialAd = interstitialAd;
                            showInterstitial();
                            dismissLoader();
                            // Navigation waits for these callbacks: it happens when the ad is
                            // dismissed or fails to show, not when it is loaded.
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    // Called when fullscreen content is dismissed.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    MainActivity.this.mInterstitialAd = null;
                                    moveToSelectedActivity(selectedActivity);
                                    Log.d(TAG, "onAdDismissedFullScreenContent: Ad dismissed...");
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                    // Called when fullscreen content failed to show.
                                    // Make sure to set your reference to null so you don't
                                    // show it a second time.
                                    MainActivity.this.mInterstitialAd = null;
                                    moveToSelectedActivity(selectedActivity);
                                    Log.d(TAG, "onAdFailedToShowFullScreenContent: Ad failed to show...");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    super.onAdShowedFullScreenContent();
                                    // Called when fullscreen content is shown.
                                    Log.d(TAG, "onAdShowedFullScreenContent: Ad was shown...");
                                }
                            });
                        }
                    });
        } else {
            // Purchased users navigate immediately with no loader or ad.
            moveToSelectedActivity(selectedActivity);
        }
    }

    private void showInterstitial() {
        // Guard: show is skipped when no ad is held.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }

    public void checkAndShowAdOrMoveToNextActivity(int selectedActivity, int clickCount) {
        // Only exactly 1 skips the ad; for example a count of 2 or 5 goes to showFullScreenAd.
        if (clickCount == 1) {
            moveToSelectedActivity(selectedActivity);
        } else {
            showFullScreenAd(selectedActivity);
        }
    }

    /**
     * Codes other than 1, 2 or 3, such as the initial 0, start nothing.
     */
    public void moveToSelectedActivity(int selectedActivity) {
        if (selectedActivity == 1) {
            Intent intent = new Intent(this, CheckFutureBaby.class);
            startActivity(intent);

        } else if (selectedActivity == 2) {
            Intent intent = new Intent(this, LikeParents.class);
            startActivity(intent);

        } else if (selectedActivity == 3) {
            Intent intent = new Intent(this, BabyName.class);
            startActivity(intent);
        }
    }

    private void startLoader() {
        mLoader = new Loader(this);
        mLoader.setCancelable(false);
        // A transparent window background leaves only the loader's own layout visible over the
        // screen.
        mLoader.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mLoader.show();
    }

    private void dismissLoader() {
        // Safe to call before any loader exists or after it has closed.
        if (mLoader != null && mLoader.isShowing()) {
            mLoader.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses banner work while the activity is off screen.
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so after returning from PurchaseScreen with a purchase the
        // purchase button is hidden and the banner destroyed and hidden.
        if (PreferenceManager.getBoolean("purchased")) {
            purchase.setVisibility(View.GONE);
            if (mAdView != null) {
                mAdView.destroy();
                bannerLayout.setVisibility(View.GONE);
            }
        } else {
            // Unpurchased: the banner resumes and its container is shown again.
            if (mAdView != null) {
                mAdView.resume();
                bannerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity ends.
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes every activity below this one in the task, so back from the
        // home screen leaves the app.
        finishAffinity();
    }
}
