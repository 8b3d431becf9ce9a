/*
 * Shows one baby-name result and lets the user save or share a screenshot of it. The picture, name
 * and gender label come from intent extras. The download and share buttons each wait 500 ms,
 * capture the parentViewBND view through ViewScreenshot, and pass the bitmap to
 * takeScreenShotAndSave with direction 0 or 1. That method writes a JPEG into the public DCIM
 * folder, requests a media scan and, for sharing, opens a chooser. A separate interstitial-ad flow
 * shows a non-cancelable loader while an ad loads, and every load or show callback dismisses it.
 */
package com.welvator.FutureBaby;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Objects;

public class BabyNameDetails extends AppCompatActivity {

    ImageView back;
    ImageView download;
    ImageView share;
    ImageView babyImage;
    TextView babyName;
    ImageView parent;
    TextView gender;
    /**
     * Zero means no "babyImg" extra arrived; initialize then skips the image and name.
     */
    int imageID = 0;
    String babyNameString = "";
    String TAG = "BabyNameDetailsTAG";
    InterstitialAd mInterstitialAd;
    /**
     * Stays null until startLoader runs, which is why dismissLoader checks for null.
     */
    Loader mLoader;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_name_details);
        // Lets the layout extend behind the system bars while keeping the insets stable.
        BabyNameDetails.this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        initialize();
        clickListeners();
    }

    public void initialize(){
        back = findViewById(R.id.backBND);
        download = findViewById(R.id.downloadBND);
        share = findViewById(R.id.shareBND);
        babyImage = findViewById(R.id.babyImgBND);
        babyName = findViewById(R.id.babyNameBND);
        parent = findViewById(R.id.parentViewBND);
        gender = findViewById(R.id.genderTextBND);


        // A missing extra yields 0 for the ints; a missing "babyName" yields null from
        // getStringExtra.
        imageID = getIntent().getIntExtra("babyImg", 0);
        babyNameString = getIntent().getStringExtra("babyName");
        int index = getIntent().getIntExtra("index", 0);
        // The index defaults to 0, so without an "index" extra the first entry of
        // BabyName.genderList is shown.
        gender.setText(BabyName.genderList.get(index));

        // The image and name are applied only when both are present; otherwise the layout's own
        // content stays.
        if (imageID != 0 && !babyNameString.equals("")) {
            babyImage.setImageResource(imageID);
            // Clips the image to the view's outline, and the 4-pixel padding insets it inside that
            // shape.
            babyImage.setClipToOutline(true);
            babyImage.setPadding(4, 4, 4, 4);
            babyName.setText(babyNameString);
        }
    }

    public void clickListeners(){

        back.setOnClickListener(view -> {
            finish();
        });

        download.setOnClickListener(view -> {
            // The Handler is bound to the main thread's looper, so the capture runs on the UI
            // thread 500 ms after the tap.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ViewScreenshot().take(
                            parent,
                            BabyNameDetails.this,
                            new ViewScreenshot.PostTake() {
                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    // Direction 0 saves the image and shows a toast without
                                    // sharing.
                                    takeScreenShotAndSave(bitmap, 0);
                                }
                                @Override
                                public void onFailure(int reason) {
                                    // A failed capture is only logged, so the user sees no
                                    // message.
                                    Log.d("TAG", "onFailure: failed..." + reason);
                                }
                            }
                    );
                }
            }, 500);
        });

        share.setOnClickListener(view -> {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ViewScreenshot().take(
                            parent,
                            BabyNameDetails.this,
                            new ViewScreenshot.PostTake() {
                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    // Direction 1 saves the image first and then opens the share
                                    // chooser.
                                    takeScreenShotAndSave(bitmap, 1);
                                }
                                @Override
                                public void onFailure(int reason) {
                                    Log.d("TAG", "onFailure: failed..." + reason);
                                }
                            }
                    );
                }
            }, 500);
        });
    }

    // direction 0 saves the image, direction 1 saves it and opens the share chooser
    public void takeScreenShotAndSave(Bitmap bitmap, int direction){
        // The current millisecond time makes each name distinct, for example 1700000000000 gives
        // "BabyGenerator_1700000000000.jpg".
        String fileName = "BabyGenerator_" + System.currentTimeMillis() + ".jpg";
        Uri imgUri = null;
        try {
            OutputStream fos;
            // From Android 10 on, the image is written through a MediaStore row; earlier versions
            // write a plain file into the public DCIM directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver contentResolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                // insert can return null; requireNonNull then throws, and the catch below reports
                // it as a failed save.
                imgUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = contentResolver.openOutputStream(Objects.requireNonNull(imgUri));
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + fileName;
                File file = new File(imagesDir);
                // This file Uri serves the scan broadcast; sharing hands the file on through the
                // FileProvider.
                imgUri = Uri.fromFile(file); //path
                fos = new FileOutputStream(file);
            }
            // Encodes at JPEG quality 100, the highest setting, straight into whichever stream was
            // opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos).close();
            if(direction == 0)
                Toast.makeText(this, "Image saved successfully", Toast.LENGTH_SHORT).show();
            // Asks the media scanner to index the new image so gallery apps can list it.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imgUri);
            sendBroadcast(mediaScanIntent);
        }
        catch(Exception e) {
            // The toast carries the exception text, and the early return keeps the share step from
            // running.
            Toast.makeText(this, "Image processing Failed with error " + e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }
        // Sharing follows only a save that worked.
        if(direction == 1){
            // Only file: URIs from the pre-Android 10 branch are converted; MediaStore content
            // URIs are passed on as they are. The authority must match a FileProvider registered
            // as the package name plus ".fileprovider".
            if ("file".equals(imgUri.getScheme())) {
                imgUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imgUri.getPath()));
            }
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Lets the app chosen in the chooser read the image URI without holding storage
            // permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
            startActivity(Intent.createChooser(shareIntent, "Share Image"));
        }
    }

    /**
     * Runs only while the purchase flag read from PreferenceManager is false. The loader covers
     * the screen until one of the callbacks below dismisses it.
     */
    public void showFullScreenAd() {
        if(!PreferenceManager.getBoolean(Constants.PurchaseKey)) {
            startLoader();
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getResources().getString(R.string.interstitial_full_screen), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    // The ad is kept in the field so showInterstitial can display it, and the
                    // content callback is attached right after the show call.
                    mInterstitialAd = interstitialAd;
                    showInterstitial();
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // Clearing the ad after it closes or fails to show means
                            // showInterstitial will not show it a second time.
                            mInterstitialAd = null;
                            Log.d(TAG, "onAdDismissedFullScreenContent: Ad dismissed...");
                            dismissLoader();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            mInterstitialAd = null;
                            Log.d(TAG, "onAdFailedToShowFullScreenContent: Ad failed to show...");
                            dismissLoader();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            Log.d(TAG, "onAdShowedFullScreenContent: Ad was shown...");
                            // dismissLoader is also called when the ad closes, and its isShowing
                            // check makes that second call do nothing.
                            dismissLoader();
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    mInterstitialAd = null;
                    // Builds one log line from the error's domain, numeric code and message.
                    String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    Log.d(TAG, "onAdFailedToLoad: " + error);
                    dismissLoader();
                }
            });
        }

    }

    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(BabyNameDetails.this);
        }
    }

    private void startLoader(){
        mLoader = new Loader(BabyNameDetails.this);
        // Not cancelable, so the back button cannot close the loader before an ad callback does.
        mLoader.setCancelable(false);
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoader.show();
    }

    private void dismissLoader(){
        if(mLoader != null)
            if(mLoader.isShowing())
                mLoader.dismiss();
    }
}
