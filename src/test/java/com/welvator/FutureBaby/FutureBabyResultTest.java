/*
 * Robolectric tests for the result screen: showing a baby built from a previous check, gating
 * gender and age changes behind the purchase flag, clearing parent state on back, and asking for a
 * rating only while the app is unrated. withoutParents starts the screen with empty ids so no
 * network request is made. answer confirms that the latest dialog has the expected text, presses a
 * button and lets the main looper run its handlers.
 */
package com.welvator.FutureBaby;

import static android.os.Looper.getMainLooper;
import static com.welvator.FutureBaby.TestSupport.shown;
import static com.welvator.FutureBaby.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FutureBabyResultTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    /** A result screen opened with no parents: it sends no request. */
    static Intent withoutParents() {
        // Empty parent ids with the default girl, baby and happy values.
        return new Intent().putExtra(Constants.DAD_ID, "").putExtra(Constants.MOM_ID, "")
                .putExtra(Constants.GENDER_VALUE_KEY, Constants.GENDER_VALUE_GIRL)
                .putExtra(Constants.AGE_VALUE_KEY, Constants.AGE_VALUE_BABY)
                .putExtra(Constants.SMILE_VALUE_KEY, Constants.SMILE_VALUE_HAPPY);
    }

    private static void answer(String message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Matches on a prefix because only the dialog's opening words are compared.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(message));
        dialog.getButton(button).performClick();
        // Idling runs anything the button posts to the main thread before the test checks it.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void showsTheBabyAndMakesPremiumOptionsForPurchasedUsersOnly() throws Exception {
        // checkedBaby supplies an already downloaded result, so no loader is expected.
        FutureBabyResult result = TestSupport.show(FutureBabyResult.class, TestSupport.checkedBaby());
        assertEquals("the kept result is reused", View.GONE, result.loaderImg.getVisibility());
        waitFor(() -> shown(result.babyImg) != null);
        Bitmap girl = shown(result.babyImg);
        assertSame(CheckFutureBaby.dad, shown(result.dadImg));
        assertSame(CheckFutureBaby.mom, shown(result.momImg));
        // Declining the rating prompt stores the nextTime flag.
        answer("If you like this app", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(PreferenceManager.getBoolean("nextTime"));

        // Unpaid, both boy and old raise the premium dialog and leave gender 1 (girl) and age 0 in
        // place.
        result.boyRB.performClick();
        answer("This is the premium feature", DialogInterface.BUTTON_NEGATIVE);
        result.ageOld.performClick();
        answer("This is the premium feature", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, result.selectedGender);
        assertEquals(0, result.selectedAge);

        // Once purchased, boy sends a new request; the test waits until the loader hides and a
        // different bitmap is shown.
        PreferenceManager.putBoolean("purchased", true);
        result.boyRB.performClick();
        assertEquals(View.VISIBLE, result.loaderImg.getVisibility());
        waitFor(() -> result.loaderImg.getVisibility() == View.GONE && shown(result.babyImg) != girl);
        assertFalse(girl.sameAs(shown(result.babyImg)));
        // The new boy result joins the first one, making two saved images.
        assertEquals(2, CheckFutureBaby.savedDownloadedImages.size());
        // Going back to girl reuses the saved image, so no loader appears and the count stays at
        // two.
        result.girlRB.performClick();
        assertEquals("the kept result is reused", View.GONE, result.loaderImg.getVisibility());
        assertEquals(2, CheckFutureBaby.savedDownloadedImages.size());

        // Leaving the screen clears both parent bitmaps and ids.
        result.onBackPressed();
        assertNull(CheckFutureBaby.dad);
        assertNull(CheckFutureBaby.mom);
        assertEquals("", CheckFutureBaby.dadId);
        assertEquals("", CheckFutureBaby.momId);
    }

    @Test
    public void onlyTheFirstUnratedResultAsksForARating() {
        // Accepting the rating stores rated and opens the store page for this package.
        FutureBabyResult first = TestSupport.show(FutureBabyResult.class, withoutParents());
        answer("If you like this app", DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getBoolean("rated"));
        Intent market = shadowOf(first).getNextStartedActivity();
        assertEquals("market://details?id=com.welvator.FutureBaby", market.getDataString());

        // Keeps the first dialog so the later screens can show that no newer dialog was made.
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        TestSupport.show(FutureBabyResult.class, withoutParents());
        assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());

        // Zeroing Splash.rateCount still brings no prompt, because the stored rated flag alone
        // keeps it away.
        Splash.rateCount = 0;
        TestSupport.show(FutureBabyResult.class, withoutParents());
        assertSame("rated: no dialog", rate, ShadowAlertDialog.getLatestAlertDialog());
    }
}
