/*
 * Robolectric tests for the future-baby input screen: picking parent photos, the premium gate on
 * the boy option, and the check button that sends both parents to the result screen. The photos
 * come from TestSupport helpers that pick generated images with a chosen number of skin-coloured
 * faces. Work runs in the background, so each step waits on the static bitmaps and ids that
 * CheckFutureBaby keeps. resetApp in setUp clears that shared state so the tests do not depend on
 * their order.
 */
package com.welvator.FutureBaby;

import static android.os.Looper.getMainLooper;
import static com.welvator.FutureBaby.TestSupport.SKIN_DAD;
import static com.welvator.FutureBaby.TestSupport.SKIN_MOM;
import static com.welvator.FutureBaby.TestSupport.photo;
import static com.welvator.FutureBaby.TestSupport.pick;
import static com.welvator.FutureBaby.TestSupport.waitFor;
import static com.welvator.FutureBaby.TestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;

import com.github.drjacky.imagepicker.ImagePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckFutureBabyTest {

    private CheckFutureBaby screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        screen = TestSupport.show(CheckFutureBaby.class);
    }

    @Test
    public void aPhotoWithOneFaceIsCroppedUploadedAndShown() throws Exception {
        // pick taps the dad area, chooses a source and returns the picker intent;
        // ACTION_GET_CONTENT shows the gallery route was taken, and the loader must already be up.
        Intent picker = pick(screen, screen.dadLayout, photo("dad", SKIN_DAD));
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertTrue(screen.mLoader.isShowing());

        // A non-empty dadId marks the end of detection and upload, so it is the signal to wait on.
        waitFor(() -> !CheckFutureBaby.dadId.isEmpty());
        Bitmap dad = CheckFutureBaby.dad;
        // The stored bitmap is scaled so its longer side is 512 pixels, whatever the photo's size.
        assertEquals(512, Math.max(dad.getWidth(), dad.getHeight()));
        assertSame(dad, TestSupport.shown(screen.fatherIV));
        assertFalse(screen.mLoader.isShowing());
        // Picking dad must leave mom's id untouched.
        assertEquals("", CheckFutureBaby.momId);
    }

    @Test
    public void photosWithoutExactlyOneFaceKeepNothing() throws Exception {
        // A photo with no face and one with two faces each produce their own toast and store
        // nothing.
        pick(screen, screen.momLayout, photo("none"));
        waitForToast("No face detected.Please select other photo");
        pick(screen, screen.momLayout, photo("two", SKIN_DAD, SKIN_MOM));
        waitForToast("Please select photo with single face");
        assertFalse(screen.mLoader.isShowing());
        assertNull(CheckFutureBaby.mom);
        assertEquals("", CheckFutureBaby.momId);

        // Item 0 of the source dialog is the camera, as the capture action below confirms.
        screen.dadLayout.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An error result from the picker must still close the loader without setting a bitmap.
        shadowOf(screen).receiveResult(camera, ImagePicker.RESULT_ERROR, new Intent());
        assertFalse(screen.mLoader.isShowing());
        assertNull(CheckFutureBaby.dad);
    }

    @Test
    public void aPickWithoutAPictureClosesTheLoader() throws Exception {
        // Shared check that cancelled or empty picks also hide the loader.
        TestSupport.assertPicksWithoutAPictureCloseTheLoader(screen, screen.dadLayout);
        assertNull(CheckFutureBaby.dad);
    }

    @Test
    public void girlIsFreeAndBoyAsksForPremium() {
        // Without a purchase the boy option shows the premium dialog instead of switching.
        screen.genderBoy.performClick();
        AlertDialog premium = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This is the premium feature. Please unlock to access.", shadowOf(premium).getMessage());
        // Declining dismisses the dialog and leaves the girl value selected.
        premium.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(premium.isShowing());
        assertEquals(Constants.GENDER_VALUE_GIRL, screen.GenderValue);

        screen.genderBoy.performClick();
        // Accepting opens the purchase screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(PurchaseScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        screen.genderGirl.performClick();
        assertEquals(Constants.GENDER_VALUE_GIRL, screen.GenderValue);
        // Girl is option 1 and gets the pink background.
        assertEquals(1, screen.selectedGender);
        assertEquals(R.drawable.layout_bg_pink, shadowOf(screen.genderGirl.getBackground()).getCreatedFromResId());
    }

    @Test
    public void checkNeedsDadThenMomThenOpensTheResult() throws Exception {
        // The check button names the first missing parent, dad before mom.
        screen.checkBabyBtn.performClick();
        waitForToast("Please select Dad's photo");
        pick(screen, screen.dadLayout, photo("dad", SKIN_DAD));
        waitFor(() -> !CheckFutureBaby.dadId.isEmpty());
        screen.checkBabyBtn.performClick();
        waitForToast("Please select Mom's photo");
        pick(screen, screen.momLayout, photo("mom", SKIN_MOM));
        waitFor(() -> !CheckFutureBaby.momId.isEmpty());

        // With both ids set the request starts: the loader image shows and the screen finishes
        // once the result opens.
        screen.checkBabyBtn.performClick();
        assertEquals(View.VISIBLE, screen.loaderImg.getVisibility());
        waitFor(screen::isFinishing);

        // The result intent carries both ids and the default girl, baby and happy values.
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(FutureBabyResult.class.getName(), result.getComponent().getClassName());
        assertEquals(CheckFutureBaby.dadId, result.getStringExtra(Constants.DAD_ID));
        assertEquals(CheckFutureBaby.momId, result.getStringExtra(Constants.MOM_ID));
        assertEquals(Constants.GENDER_VALUE_GIRL, result.getStringExtra(Constants.GENDER_VALUE_KEY));
        assertEquals(Constants.AGE_VALUE_BABY, result.getStringExtra(Constants.AGE_VALUE_KEY));
        assertEquals(Constants.SMILE_VALUE_HAPPY, result.getStringExtra(Constants.SMILE_VALUE_KEY));
        // Exactly one downloaded image is kept after a single successful check.
        assertEquals(1, CheckFutureBaby.savedDownloadedImages.size());
    }

    @Test
    public void aSubmitThatFindsNoServerSaysSo() throws Exception {
        // Any bitmap and non-empty ids are enough for check to send, so no photo detection is
        // needed here.
        CheckFutureBaby.dad = CheckFutureBaby.mom = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        CheckFutureBaby.dadId = "dad";
        CheckFutureBaby.momId = "mom";
        // With the backend stopped the request fails.
        TestSupport.stopBackend();

        screen.checkBabyBtn.performClick();
        waitForToast("oops! something went wrong");
        // On failure the loader hides and the screen stays open for another try.
        assertEquals(View.GONE, screen.loaderImg.getVisibility());
        assertFalse(screen.isFinishing());
    }
}
