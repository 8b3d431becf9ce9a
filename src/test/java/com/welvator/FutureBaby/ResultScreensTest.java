package com.welvator.FutureBaby;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
        // Opens all three result screens; the name details come from tapping row 0 so their extras
        // match a real launch.
        babyResult = TestSupport.show(FutureBabyResult.class, FutureBabyResultTest.withoutParents());
        likeResult = TestSupport.show(LikeParentResult.class);
        BabyName names = TestSupport.show(BabyName.class);
        names.babyNameList.performItemClick(null, 0, 0);
        Intent details = shadowOf(names).getNextStartedActivity();
        nameDetails = TestSupport.show(BabyNameDetails.class, details);
    }

    @Test
    public void eachResultScreenSavesAndSharesItsPicture() throws Exception {
        // Each screen passes its picture area, save button and share button to the shared helper.
        TestSupport.assertSavesAndShares(babyResult, babyResult.parent, babyResult.download, babyResult.share);
        TestSupport.assertSavesAndShares(likeResult, likeResult.parent, likeResult.download, likeResult.share);
        TestSupport.assertSavesAndShares(nameDetails, nameDetails.parent, nameDetails.download, nameDetails.share);
    }

    @Test
    public void beforeAndroid10ShareHandsTheSavedFileOnThroughTheFileProvider() throws Exception {
        // Forces SDK 28 (Android 9) and restores the real value in finally so later tests see the
        // normal level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            // as on a device, the public folders lie in external storage
            ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
            // The DCIM folder must exist before the old-style save can write to it.
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
            // Before Android 10 the shared URI must come from this FileProvider authority.
            String provider = "com.welvator.FutureBaby.fileprovider";
            assertEquals(provider, TestSupport.shared(babyResult, babyResult.parent, babyResult.share).getAuthority());
            assertEquals(provider, TestSupport.shared(likeResult, likeResult.parent, likeResult.share).getAuthority());
            assertEquals(provider, TestSupport.shared(nameDetails, nameDetails.parent, nameDetails.share).getAuthority());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * Expects a Loader dialog to open and close within a second of idle time even though no ad is
     * shown.
     */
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

        // After purchase, no screen shows any dialog; the reset clears dialogs from the earlier
        // calls first.
        PreferenceManager.putBoolean("purchased", true);
        ShadowDialog.reset();
        babyResult.showFullScreenAd();
        likeResult.showFullScreenAd();
        nameDetails.showFullScreenAd();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }
}
