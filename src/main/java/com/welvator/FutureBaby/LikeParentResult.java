/*
 * Shows a result screen with the father, mother and baby images held in static LikeParents fields,
 * plus two read-only seek bars that split a random 100 percent between the parents. Each seek bar
 * thumb is drawn from an off-screen inflated layout showing its percentage. Download and share
 * both capture the parent layout through ViewScreenshot after a delay, then pass the bitmap to
 * takeScreenShotAndSave, which writes a JPEG to DCIM and, for share, opens a chooser. A separate
 * interstitial ad flow shows a blocking loader while the ad loads and dismisses it from every ad
 * callback. Pressing back clears the shared static bitmaps.
 */
package com.welvator.FutureBaby;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;
import java.util.Random;

public class LikeParentResult extends AppCompatActivity {

    RoundedImageView father, mother, baby;
    SeekBar fatherSeek, motherSeek;
    /**
     * These layouts are inflated once and never attached to the window; the thumb methods reuse
     * them as templates, rewrite their text and redraw them into new bitmaps.
     */
    View thumbViewMom, thumbViewDad;
    ImageView back, download, share;
    ConstraintLayout parent;
    /**
     * A new Loader replaces this field on each startLoader call, so dismissLoader only reaches the
     * latest one.
     */
    Loader mLoader;

    /**
     * Holds the loaded interstitial from onAdLoaded until the ad is dismissed or fails to show,
     * when it is set back to null.
     */
    InterstitialAd mInterstitialAd;
    public static final String TAG = "LikeParentResultTAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_parent_result);
        // Lets the content lay out behind the status bar while keeping insets stable as system
        // bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        initializeAndProcess();
        clickListeners();
    }

    public void initializeAndProcess() {
        father = findViewById(R.id.dadImgLPR);
        mother = findViewById(R.id.momImgLPR);
        baby = findViewById(R.id.babyImgLPR);
        fatherSeek = findViewById(R.id.dadSeek);
        motherSeek = findViewById(R.id.momSeek);
        back = findViewById(R.id.backLPR);
        download = findViewById(R.id.downloadLPR);
        share = findViewById(R.id.shareLPR);
        parent = findViewById(R.id.parentViewLPR);

        // Each static bitmap may be null, including after onBackPressed cleared them, so a null
        // one leaves that view as the layout defines it.
        if (LikeParents.fatherBM != null) {
            father.setImageBitmap(LikeParents.fatherBM);
            // The 4-pixel padding and outline clipping apply only to the parent images, not the
            // baby.
            father.setPadding(4, 4, 4, 4);
            father.setClipToOutline(true);
        }

        if (LikeParents.motherBM != null) {
            mother.setImageBitmap(LikeParents.motherBM);
            mother.setPadding(4, 4, 4, 4);
            mother.setClipToOutline(true);
        }

        if (LikeParents.babyBM != null) {
            baby.setImageBitmap(LikeParents.babyBM);
        }

        // No parent is passed, so the view gets no layout params from a container and is sized
        // only by the measure call in the thumb methods.
        thumbViewMom = LayoutInflater.from(LikeParentResult.this).inflate(R.layout.thumb_layout_mom, null, false);
        thumbViewMom.setBackgroundResource(android.R.color.transparent);

        thumbViewDad = LayoutInflater.from(LikeParentResult.this).inflate(R.layout.thumb_layout_dad, null, false);
        thumbViewDad.setBackgroundResource(android.R.color.transparent);

        // nextInt(100) yields 0 to 99, so the mother gets 1 to 100 and the two always add to 100;
        // for example 37 gives the father 37 and the mother 63.
        int number = new Random().nextInt(100);
        int number1 = 100 - number;

        fatherSeek.setProgress(number);
        motherSeek.setProgress(number1);

        // The thumb text is built from the same numbers set as progress, so each label matches its
        // bar's position.
        fatherSeek.setThumb(getThumbDad(number));
        motherSeek.setThumb(getThumbMom(number1));
        // The seek bars only display the result and must not be dragged
        fatherSeek.setOnTouchListener((view, motionEvent) -> true);
        motherSeek.setOnTouchListener((view, motionEvent) -> true);
    }

    public void clickListeners() {
        back.setOnClickListener(view -> finish());

        // new Handler() binds to the main thread's looper, so the capture runs on the UI thread
        // 500 ms after the tap.
        download.setOnClickListener(view ->
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ViewScreenshot().take(parent, LikeParentResult.this, new ViewScreenshot.PostTake() {
                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                // Option 0 saves and shows a toast; the share listener below
                                // differs only in passing option 1.
                                takeScreenShotAndSave(bitmap, 0);
                            }

                            @Override
                            public void onFailure(int error) {
                                Log.d("TAG", "onFailure: failed..." + error);
                            }
                        });
                    }
                }, 500));

        share.setOnClickListener(view ->
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ViewScreenshot().take(parent, LikeParentResult.this, new ViewScreenshot.PostTake() {
                            @Override
                            public void onSuccess(Bitmap bitmap) {
                                takeScreenShotAndSave(bitmap, 1);
                            }

                            @Override
                            public void onFailure(int error) {
                                Log.d("TAG", "onFailure: failed..." + error);
                            }
                        });
                    }
                }, 500));
    }

    public Drawable getThumbDad(int i) {
        TextView tvProgress = thumbViewDad.findViewById(R.id.tvProgress);
        tvProgress.setText("" + i + "%");

        // Text is set before measuring so the UNSPECIFIED measure gives the view its natural size
        // around the new percentage string.
        thumbViewDad.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The layout must measure to a nonzero width and height, since createBitmap rejects a zero
        // size.
        Bitmap bitmap = Bitmap.createBitmap(thumbViewDad.getMeasuredWidth(), thumbViewDad.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // A detached view has no bounds until layout is called; without it, draw would render at
        // zero size.
        thumbViewDad.layout(0, 0, thumbViewDad.getMeasuredWidth(), thumbViewDad.getMeasuredHeight());

        thumbViewDad.draw(canvas);
        return new BitmapDrawable(getResources(), bitmap);
    }

    public Drawable getThumbMom(int i) {
        TextView tvProgress = thumbViewMom.findViewById(R.id.tvProgress);
        tvProgress.setText("" + i + "%");

        thumbViewMom.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Bitmap bitmap = Bitmap.createBitmap(thumbViewMom.getMeasuredWidth(), thumbViewMom.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        thumbViewMom.layout(0, 0, thumbViewMom.getMeasuredWidth(), thumbViewMom.getMeasuredHeight());

        thumbViewMom.draw(canvas);
        return new BitmapDrawable(getResources(), bitmap);
    }

    /**
     * option 0 saves the image and shows a toast. option 1 saves the image silently and then opens
     * the share chooser with the same image. A save that fails shows its error and shares nothing.
     */
    public void takeScreenShotAndSave(final Bitmap bitmap, int option) {
        // The millisecond timestamp gives each save its own file name, so repeated saves do not
        // overwrite each other.
        String filename = "BabyGenerator_" + System.currentTimeMillis() + ".jpg";

        Uri uri = null;
        try {
            OutputStream fos = null;
            // From Android Q the image goes through MediaStore with a relative DCIM path; older
            // versions write directly to the public DCIM directory and use a file uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);

                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // If insert returns null, requireNonNull throws, which the catch below turns into
                // the error toast and an early return.
                fos = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + filename;
                File image = new File(imagesDir);
                uri = Uri.fromFile(image);
                fos = new FileOutputStream(image);
            }
            // Quality 100 is the highest JPEG quality setting the compress call accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos).close();
            if (option == 0) {
                Toast.makeText(LikeParentResult.this, "Image saved successfully", Toast.LENGTH_SHORT).show();
            }
            // The scan broadcast receives whichever uri was built, a content uri on Q and later or
            // a file uri before it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception e) {
            Toast.makeText(LikeParentResult.this, "Image processing Failed with error " + e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (option == 1) {
            // Other apps may not open a file uri, so the saved file goes to them through the FileProvider.
            if ("file".equals(uri.getScheme())) {
                // Only the file uri from the pre-Q branch is wrapped; a MediaStore content uri is
                // passed on unchanged.
                uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(uri.getPath()));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Grants the receiving app read access to the uri for this share only.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
    }

    public void showFullScreenAd() {
        // Users with the purchased preference set skip the ad and the loader entirely.
        if (!PreferenceManager.getBoolean("purchased")) {
            // The loader appears before loading starts, so every callback path below must dismiss
            // it or the screen stays blocked.
            startLoader();
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getResources().getString(R.string.interstitial_full_screen), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    mInterstitialAd = null;
                    Log.d(TAG, "onAdFailedToLoad: " + String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
                    dismissLoader();
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    mInterstitialAd = interstitialAd;
                    // The ad is shown as soon as it loads; the full-screen callback is attached on
                    // the next line.
                    showInterstitial();
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            mInterstitialAd = null;
                            Log.d(TAG, "onAdDismissedFullScreenContent: Ad dismissed...");
                            // Both this and onAdShowedFullScreenContent call dismissLoader, so it
                            // can run twice for one ad.
                            dismissLoader();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            mInterstitialAd = null;
                            Log.d(TAG, "onAdFailedToShowFullScreenContent: Ad failed to show...");
                            dismissLoader();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            Log.d(TAG, "onAdShowedFullScreenContent: Ad was shown...");
                            dismissLoader();
                        }
                    });
                }
            });
        }
    }

    /**
     * Does nothing when no ad is held, such as after a failed load or a dismissal.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(this);
        }
    }

    private void startLoader() {
        mLoader = new Loader(this);
        // Not cancelable, so the user cannot dismiss it by tapping outside or pressing back while
        // the ad loads.
        mLoader.setCancelable(false);
        // The transparent window background leaves only the loader's own content visible over the
        // screen.
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoader.show();
    }

    private void dismissLoader() {
        // The null check covers a dismiss before any loader was started, and the isShowing check
        // makes repeat calls from several ad callbacks harmless.
        if (mLoader != null && mLoader.isShowing()) {
            mLoader.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The bitmaps are shared static state with LikeParents; clearing them drops these
        // references after the system back press.
        LikeParents.fatherBM = null;
        LikeParents.motherBM = null;
        LikeParents.babyBM = null;
    }
}
