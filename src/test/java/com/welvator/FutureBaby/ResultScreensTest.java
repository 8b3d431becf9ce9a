package com.welvator.FutureBaby;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Save, share and the interstitial of the three result screens. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    private FutureBabyResult babyResult;
    private LikeParentResult likeResult;
    private BabyNameDetails nameDetails;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        babyResult = TestSupport.show(FutureBabyResult.class, FutureBabyResultTest.withoutParents());
        likeResult = TestSupport.show(LikeParentResult.class);
        BabyName names = TestSupport.show(BabyName.class);
        names.babyNameList.performItemClick(null, 0, 0);
        Intent details = shadowOf(names).getNextStartedActivity();
        nameDetails = TestSupport.show(BabyNameDetails.class, details);
    }

    @Test
    public void eachResultScreenSavesAndSharesItsPicture() throws Exception {
        TestSupport.assertSavesAndShares(babyResult, babyResult.parent, babyResult.download, babyResult.share);
        TestSupport.assertSavesAndShares(likeResult, likeResult.parent, likeResult.download, likeResult.share);
        TestSupport.assertSavesAndShares(nameDetails, nameDetails.parent, nameDetails.download, nameDetails.share);
    }

    private static void assertInterstitialTried(Runnable showFullScreenAd) {
        showFullScreenAd.run();
        assertTrue(ShadowDialog.getLatestDialog() instanceof Loader);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unpaidResultScreensTryAnInterstitialAndAlwaysCloseTheLoader() {
        assertInterstitialTried(babyResult::showFullScreenAd);
        assertInterstitialTried(likeResult::showFullScreenAd);
        assertInterstitialTried(nameDetails::showFullScreenAd);

        PreferenceManager.putBoolean("purchased", true);
        ShadowDialog.reset();
        babyResult.showFullScreenAd();
        likeResult.showFullScreenAd();
        nameDetails.showFullScreenAd();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
