package com.welvator.FutureBaby;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Shared steps of the app's tests: the backend stand-in on the port that the build's
 * "futurebaby.api" names, fresh app state, waiting for other threads, and picked photos.
 */
final class TestSupport {

    static final int SKIN_DAD = 0xFFE0AC69, SKIN_MOM = 0xFFF1C27D;
    private static HttpServer backend;

    static void startBackend() throws IOException {
        if (backend == null) {
            try {
                backend = BackendServer.start(URI.create(System.getProperty("futurebaby.api")).getPort());
            } catch (BindException alreadyRunning) {
                // a stand-in started by hand holds that port: the suite runs its own, which it can stop,
                // on a free port; Constants reads the property after this, when the app first uses it
                backend = BackendServer.start(0);
                System.setProperty("futurebaby.api", "http://127.0.0.1:" + backend.getAddress().getPort());
            }
        }
    }

    static void stopBackend() {
        backend.stop(0);
        backend = null;
    }

    /** Unpaid, unrated, and nothing kept from another test: the app's statics outlive an activity. */
    static void resetApp() throws IOException {
        startBackend();
        PreferenceManager.init(RuntimeEnvironment.getApplication());
        CheckFutureBaby.dad = CheckFutureBaby.mom = null;
        CheckFutureBaby.dadId = CheckFutureBaby.momId = "";
        CheckFutureBaby.savedDownloadedImages.clear();
        LikeParents.fatherBM = LikeParents.motherBM = LikeParents.babyBM = null;
        Splash.rateCount = 0;
        Splash.inAppCurrency = Splash.subscribeWeeklyCurrency = Splash.weeklyTrialPeriod = "";
        Splash.isAllPurchaseDetailsGet = false;
    }

    static <T extends Activity> T show(Class<T> screen) {
        return show(screen, new Intent());
    }

    static <T extends Activity> T show(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper until done holds; Glide and OkHttp answer from their own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 3000) {
                throw new AssertionError("timed out; latest toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A 1024 px blue photo with one skin-coloured oval per given colour, side by side. */
    static Uri photo(String name, int... faces) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 70, 160));
        Paint paint = new Paint();
        for (int i = 0; i < faces.length; i++) {
            float slot = 1024f / faces.length;
            paint.setColor(faces[i]);
            canvas.drawOval(slot * i + slot / 2 - 120, 350, slot * i + slot / 2 + 120, 670, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Taps a photo slot, chooses Gallery and answers the picker with the photo; returns the picker's intent. */
    static Intent pick(Activity screen, View slot, Uri photo) {
        slot.performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choice).clickOnItem(1);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        return picker;
    }

    /** A picked file that holds no picture, then a pick that hands back nothing: the loader closes after each. */
    static void assertPicksWithoutAPictureCloseTheLoader(Activity screen, View slot) throws Exception {
        File note = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.png");
        Files.write(note.toPath(), "no picture".getBytes());
        pick(screen, slot, Uri.fromFile(note));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        slot.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, null);
        assertTrue(ShadowDialog.getLatestDialog() instanceof Loader);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Both parents picked and uploaded on CheckFutureBaby, then checked: the intent it opens. */
    static Intent checkedBaby() throws Exception {
        CheckFutureBaby screen = show(CheckFutureBaby.class);
        pick(screen, screen.dadLayout, photo("dad", SKIN_DAD));
        waitFor(() -> !CheckFutureBaby.dadId.isEmpty());
        pick(screen, screen.momLayout, photo("mom", SKIN_MOM));
        waitFor(() -> !CheckFutureBaby.momId.isEmpty());
        screen.checkBabyBtn.performClick();
        waitFor(screen::isFinishing);
        return shadowOf(screen).getNextStartedActivity();
    }

    static Bitmap shown(ImageView view) {
        return view.getDrawable() instanceof RoundedDrawable
                ? ((RoundedDrawable) view.getDrawable()).getSourceBitmap() : null;
    }

    /** Save writes the screen's parent view as a JPEG through MediaStore; share offers that image. */
    static void assertSavesAndShares(Activity screen, View parent, View download, View share) throws Exception {
        download.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        waitForToast("Image saved successfully");
        Uri image = shared(screen, parent, share);
        assertEquals(MediaStore.AUTHORITY, image.getAuthority());
        try (Cursor row = screen.getContentResolver().query(image, new String[]{MediaStore.MediaColumns.RELATIVE_PATH}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(Environment.DIRECTORY_DCIM, row.getString(0));
        }
    }

    /** Taps share and returns the image that the chooser offers, after checking that it reads back as the parent view. */
    static Uri shared(Activity screen, View parent, View share) throws Exception {
        share.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = screen.getContentResolver().openInputStream(image)) {
            Bitmap saved = BitmapFactory.decodeStream(in);
            assertNotNull(saved);
            assertEquals(parent.getWidth(), saved.getWidth());
        }
        return image;
    }
}
