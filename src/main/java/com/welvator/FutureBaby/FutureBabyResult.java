/*
 * Shows a generated baby picture for the two parent face IDs passed in the Intent, fetched from a
 * server by a form POST, and caches each result URL by option combination in a map shared with
 * CheckFutureBaby. onCreate reads the extras, paints the gender and age toggles, wires the
 * listeners and requests the first image when both IDs are non-empty. Each toggle click updates
 * the option fields and calls getBabyImageAndShow again, which serves a cached URL or posts a new
 * request. Download and share capture the whole layout through ViewScreenshot and hand the bitmap
 * to takeScreenShotAndSave. The boy and old options are gated by the "purchased" preference; back
 * navigation clears CheckFutureBaby's static parent data, and onDestroy empties the cache.
 */
package com.welvator.FutureBaby;

import static com.welvator.FutureBaby.Constants.*;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class FutureBabyResult extends AppCompatActivity {

    RoundedImageView babyImg;
    TextView boyRB, girlRB, ageBaby, ageOld;
    RoundedImageView dadImg, momImg;
    ImageView back, download, share;
    ConstraintLayout parent;
    /**
     * Holds an interstitial only between a successful load and its dismissal or failure to show;
     * each of those callbacks sets it back to null.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Created in onCreate and replaced by each startLoader call; dismissLoader checks both null
     * and isShowing before dismissing.
     */
    Loader mLoader;

    ImageView loaderImg;
    ImageView lockGender, lockAge;
    FirebaseAnalytics analytics;
    /**
     * One Firebase Performance trace per generation request; every option click replaces it with a
     * new instance before starting it, and each outcome path of getBabyImageAndShow stops it.
     */
    Trace trace;

    /**
     * Only smileValue has an initializer, and onCreate overwrites it and the other four with
     * Intent extras, which are null when the extra is absent.
     */
    String dadID, momID, genderValue, ageValue, smileValue = "";

    String TAG = "FcbTAG";

    /**
     * Codes used in the cache key: gender 0 is boy and 1 is girl, age 0 is baby and 1 is old. The
     * defaults 1 and 0 remain when the extras match neither constant.
     */
    int selectedGender = 1, selectedAge = 0;

    /**
     * onCreate replaces this fresh map with CheckFutureBaby's map, so both names then point at the
     * same object and entries added here are visible there.
     */
    HashMap<String, String> savedDownloadedImages = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_future_baby_result);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // The rate dialog appears only when this static counter is exactly 1 after the increment
        // and RateKey has not been stored as true; RateKey is set only by the dialog's Rate Now
        // button.
        Splash.rateCount++;

        PreferenceManager.init(this);
        if (!PreferenceManager.getBoolean(RateKey) && Splash.rateCount == 1) {
            rateDialog();
        }

        analytics = FirebaseAnalytics.getInstance(this);
        // This first trace is started only if the initial request below is sent; otherwise it is
        // never started.
        trace = FirebasePerformance.getInstance().newTrace("babygenerated");

        babyImg = findViewById(R.id.babyImgFBR);
        boyRB = findViewById(R.id.boyTextFBR);
        girlRB = findViewById(R.id.girlTextFBR);
        ageBaby = findViewById(R.id.ageBabyFBR);
        ageOld = findViewById(R.id.ageOldFBR);
        dadImg = findViewById(R.id.dadImgFBR);
        momImg = findViewById(R.id.momImgFBR);
        back = findViewById(R.id.backFBR);
        download = findViewById(R.id.downloadFBR);
        share = findViewById(R.id.shareFBR);
        parent = findViewById(R.id.constraint);
        lockGender = findViewById(R.id.lockGenderFBR);
        lockAge = findViewById(R.id.lockAgeFBR);

        loaderImg = findViewById(R.id.loaderImageFBR);
        // The GIF plays continuously; showing or hiding loaderImg is how the code marks a request
        // as in progress.
        Glide.with(this).asGif().load(R.drawable.loader_gif).into(loaderImg);

        // From here on, entries cached by this activity also land in CheckFutureBaby's map.
        savedDownloadedImages = CheckFutureBaby.savedDownloadedImages;

        // genderValue and ageValue are compared with equals in radioBtnInitializer, so a missing
        // gender or age extra makes that call throw a NullPointerException.
        dadID = getIntent().getStringExtra(DAD_ID);
        momID = getIntent().getStringExtra(MOM_ID);
        genderValue = getIntent().getStringExtra(GENDER_VALUE_KEY);
        ageValue = getIntent().getStringExtra(AGE_VALUE_KEY);
        smileValue = getIntent().getStringExtra(SMILE_VALUE_KEY);

        mLoader = new Loader(FutureBabyResult.this);

        // Must run before the first request, because it sets selectedGender and selectedAge from
        // the extras, and those codes form part of the cache key.
        radioBtnInitializer();
        clickListeners();

        // Both IDs must be non-null and non-empty; otherwise no request is sent, and only the
        // parent pictures below are shown.
        if (dadID != null && momID != null) {
            if (!dadID.isEmpty() && !momID.isEmpty()) {
                loaderImg.setVisibility(View.VISIBLE);
                trace.start();
                getBabyImageAndShow(dadID, momID, genderValue, ageValue, smileValue, selectedGender, selectedAge);
            }
        }

        // The parent bitmaps come from static fields of CheckFutureBaby; the 4-pixel padding
        // insets each picture inside its rounded frame, and clipToOutline clips the drawing to the
        // view's outline.
        if (CheckFutureBaby.dad != null) {
            dadImg.setImageBitmap(CheckFutureBaby.dad);
            dadImg.setPadding(4, 4, 4, 4);
            dadImg.setClipToOutline(true);
        }
        if (CheckFutureBaby.mom != null) {
            momImg.setImageBitmap(CheckFutureBaby.mom);
            momImg.setPadding(4, 4, 4, 4);
            momImg.setClipToOutline(true);
        }

    }

    /**
     * Paints the toggle pair for each option group from the extras and sets the matching numeric
     * code. A value equal to neither constant leaves that group's code at its default and its
     * views as the layout declares them.
     */
    public void radioBtnInitializer() {
        if (genderValue.equals(GENDER_VALUE_BOY)) {
            selectedGender = 0;
            boyRB.setTextColor(getResources().getColor(R.color.white));  // select boy
            boyRB.setBackground(getResources().getDrawable(R.drawable.layout_bg_pink));
            girlRB.setTextColor(getResources().getColor(R.color.white45));
            girlRB.setBackground(null);
        } else if (genderValue.equals(GENDER_VALUE_GIRL)) {
            selectedGender = 1;
            boyRB.setTextColor(getResources().getColor(R.color.white45));  // select girl
            boyRB.setBackground(null);
            girlRB.setTextColor(getResources().getColor(R.color.white));
            girlRB.setBackground(getResources().getDrawable(R.drawable.layout_bg_pink));
        }

        // Same scheme for age: the baby match gives selectedAge 0 and aqua on the baby view, the
        // old match gives 1 and aqua on the old view.
        if (ageValue.equals(AGE_VALUE_BABY)) {
            selectedAge = 0;
            ageBaby.setTextColor(getResources().getColor(R.color.white));  // select baby
            ageBaby.setBackground(getResources().getDrawable(R.drawable.layout_bg_aqua));
            ageOld.setTextColor(getResources().getColor(R.color.white45));
            ageOld.setBackground(null);
        } else if (ageValue.equals(AGE_VALUE_OLD)) {
            selectedAge = 1;
            ageBaby.setTextColor(getResources().getColor(R.color.white45));  // select old
            ageBaby.setBackground(null);
            ageOld.setTextColor(getResources().getColor(R.color.white));
            ageOld.setBackground(getResources().getDrawable(R.drawable.layout_bg_aqua));
        }
    }

    /**
     * Every option click repaints its pair, shows the GIF, starts a new trace and requests again
     * with all four current values. Clicking the option that is already selected still runs the
     * whole path, and a repeated combination is answered from the cache without a network call.
     */
    public void clickListeners() {

        boyRB.setOnClickListener(view -> {
            // The boy option is premium: non-purchasers see the premium dialog, and the selection,
            // the colors and the shown image stay unchanged.
            boolean purchasedUser = PreferenceManager.getBoolean("purchased");
            if (!purchasedUser) {
                premiumDialog();
                return;
            }

            selectedGender = 0;
            genderValue = GENDER_VALUE_BOY;

            boyRB.setTextColor(getResources().getColor(R.color.white));
            boyRB.setBackground(getResources().getDrawable(R.drawable.layout_bg_pink));
            girlRB.setTextColor(getResources().getColor(R.color.white45));
            girlRB.setBackground(null);

            loaderImg.setVisibility(View.VISIBLE);
            trace = FirebasePerformance.getInstance().newTrace("babygenerated");
            trace.start();
            getBabyImageAndShow(dadID, momID, genderValue, ageValue, smileValue, selectedGender, selectedAge);
        });
        // The girl option has no purchase check, so it is always selectable.
        girlRB.setOnClickListener(view -> {
            selectedGender = 1;
            genderValue = GENDER_VALUE_GIRL;

            boyRB.setTextColor(getResources().getColor(R.color.white45));
            boyRB.setBackground(null);
            girlRB.setTextColor(getResources().getColor(R.color.white));
            girlRB.setBackground(getResources().getDrawable(R.drawable.layout_bg_pink));

            loaderImg.setVisibility(View.VISIBLE);
            trace = FirebasePerformance.getInstance().newTrace("babygenerated");
            trace.start();
            getBabyImageAndShow(dadID, momID, genderValue, ageValue, smileValue, selectedGender, selectedAge);
        });
        // The baby option has no purchase check, unlike the old option below.
        ageBaby.setOnClickListener(view -> {
            selectedAge = 0;
            ageValue = AGE_VALUE_BABY;

            ageBaby.setTextColor(getResources().getColor(R.color.white));
            ageBaby.setBackground(getResources().getDrawable(R.drawable.layout_bg_aqua));
            ageOld.setTextColor(getResources().getColor(R.color.white45));
            ageOld.setBackground(null);

            loaderImg.setVisibility(View.VISIBLE);
            trace = FirebasePerformance.getInstance().newTrace("babygenerated");
            trace.start();
            getBabyImageAndShow(dadID, momID, genderValue, ageValue, smileValue, selectedGender, selectedAge);
        });
        // Gated like the boy option: without the "purchased" flag, only the premium dialog opens.
        ageOld.setOnClickListener(view -> {
            boolean purchasedUser = PreferenceManager.getBoolean("purchased");
            if (!purchasedUser) {
                premiumDialog();
                return;
            }
            selectedAge = 1;
            ageValue = AGE_VALUE_OLD;

            ageBaby.setTextColor(getResources().getColor(R.color.white45));
            ageBaby.setBackground(null);
            ageOld.setTextColor(getResources().getColor(R.color.white));
            ageOld.setBackground(getResources().getDrawable(R.drawable.layout_bg_aqua));

            loaderImg.setVisibility(View.VISIBLE);
            trace = FirebasePerformance.getInstance().newTrace("babygenerated");
            trace.start();
            getBabyImageAndShow(dadID, momID, genderValue, ageValue, smileValue, selectedGender, selectedAge);
        });

        // The back arrow calls finish() directly, so it does not run the static clearing in
        // onBackPressed.
        back.setOnClickListener(view -> finish());
        // Waits 500 ms before capturing the whole constraint layout as a bitmap, then saves it
        // with mode 0. A capture failure is only logged, so the user gets no feedback.
        download.setOnClickListener(view -> new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new ViewScreenshot().take(parent, FutureBabyResult.this, new ViewScreenshot.PostTake() {
                    @Override
                    public void onSuccess(Bitmap result) {
                        takeScreenShotAndSave(result, 0);
                    }

                    @Override
                    public void onFailure(int failure) {
                        Log.d("TAG", "onFailure: failed..." + failure);
                    }
                });
            }
        }, 500));
        // Same capture as download, but with mode 1, so the saved image then goes to the share
        // chooser.
        share.setOnClickListener(view -> new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new ViewScreenshot().take(parent, FutureBabyResult.this, new ViewScreenshot.PostTake() {
                    @Override
                    public void onSuccess(Bitmap result) {
                        takeScreenShotAndSave(result, 1);
                    }

                    @Override
                    public void onFailure(int failure) {
                        Log.d("TAG", "onFailure: failed..." + failure);
                    }
                });
            }
        }, 500));
    }

    /**
     * whichOneForSharing 0 saves and shows a toast; 1 saves silently and then opens the share
     * chooser. A save that threw shows its error and shares nothing.
     */
    public void takeScreenShotAndSave(Bitmap source, int whichOneForSharing) {
        Uri imageOutUri = null;
        // The millisecond timestamp gives each capture a distinct name, so repeated saves do not
        // overwrite one another.
        String fileName = "BabyGenerator_" + System.currentTimeMillis() + ".jpg";
        try {
            OutputStream fos = null;
            // From Android Q on, a MediaStore row is inserted under DCIM and written through the
            // resolver's stream. If insert returns null, requireNonNull throws, and the catch
            // below reports it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                imageOutUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(imageOutUri));
            } else {
                // Before Q, the file is written straight into the public DCIM directory, and a
                // file Uri is kept for the scan broadcast and for sharing.
                File imagesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + fileName);
                imageOutUri = Uri.fromFile(imagesDir);
                fos = new FileOutputStream(imagesDir);
            }
            // Quality 100 is the highest JPEG setting the Bitmap API accepts.
            source.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos).close();
            if (whichOneForSharing == 0) {
                Toast.makeText(FutureBabyResult.this, "Image saved successfully", Toast.LENGTH_SHORT).show();
            }
            // Asks the media scanner to index the new image, with either the content Uri or the
            // file Uri from above.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageOutUri));
        } catch (Exception e) {
            Toast.makeText(FutureBabyResult.this, "Image processing Failed with error " + e.toString(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (whichOneForSharing == 1) {
            // Other apps may not open a file Uri, so the saved file goes to them through the FileProvider.
            if ("file".equals(imageOutUri.getScheme())) {
                // getUriForFile throws IllegalArgumentException if no provider with this authority
                // is configured with a path that covers the DCIM file.
                imageOutUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(imageOutUri.getPath()));
            }
            Intent share = new Intent(Intent.ACTION_SEND);
            // Grants the receiving app read access to the content Uri for as long as the share
            // intent is in use.
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM, imageOutUri);
            startActivity(Intent.createChooser(share, "Share Image"));
        }
    }

    /**
     * Serves one baby image for the given options. A cached URL is loaded directly; otherwise the
     * method posts the form and, on a "success" status, caches and shows the returned URL. Every
     * failure path hides the GIF, stops the trace, toasts and finishes the activity 300 ms later.
     */
    public void getBabyImageAndShow(String DadID, String MomID, String selectedGenderValue, String selectedAgeValue, String smile, int gender, int age) {
        // cache key for this combination of options
        String saved = gender + selectedGenderValue + age + smile;

        // The key is the gender code, gender string, age code and smile string joined together:
        // gender 1, gender value G, age 0 and smile S give "1G0S". Parent IDs are not part of the
        // key.
        if (savedDownloadedImages.containsKey(saved)) {
            // On a cache hit, the GIF is hidden and the trace is stopped before Glide has fetched
            // the bitmap; nothing handles a failed load on this path.
            loaderImg.setVisibility(View.GONE);
            trace.stop();
            Log.d(TAG, "getBabyImageFromServer: saved: " + savedDownloadedImages.get(saved));
            Glide.with(FutureBabyResult.this).asBitmap().load(savedDownloadedImages.get(saved)).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    babyImg.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });
        } else {
            Log.d(TAG, "getBabyImageFromServer: downloading from server...");
            // A new client is built per request, with 120-second limits on both the whole call and
            // the connection.
            OkHttpClient client = new OkHttpClient().newBuilder()
                    .callTimeout(120, TimeUnit.SECONDS)
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .build();
            FormBody resultFormBody = new FormBody.Builder()
                    .add(FATHER_ID_KEY, DadID)
                    .add(MOTHER_ID_KEY, MomID)
                    .add(SHOULD_MODIFY_FACE_KEY, SHOULD_MODIFY_FACE_VALUE)
                    .add(GENDER_VALUE_KEY, selectedGenderValue)
                    .add(AGE_VALUE_KEY, selectedAgeValue)
                    .add(SMILE_VALUE_KEY, smile)
                    .build();
            Request resultRequest = new Request.Builder()
                    .url(api_submit)
                    .post(resultFormBody)
                    .build();
            // Routing the call through FirebasePerfOkHttpClient records its network metrics.
            // OkHttp runs both callbacks off the main thread, which is why every view change below
            // goes through runOnUiThread.
            FirebasePerfOkHttpClient.enqueue(client.newCall(resultRequest), new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    FutureBabyResult.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaderImg.setVisibility(View.GONE);

                            // Only the network-failure path and the success path log the
                            // "babygenerated" analytics event; a non-success status or a bad body
                            // logs none.
                            Bundle params = new Bundle();
                            params.putString("status", "fail");
                            analytics.logEvent("babygenerated", params);
                            trace.stop();

                            Toast.makeText(FutureBabyResult.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                            // The 300 ms delay gives the toast a moment on screen before the
                            // activity closes.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 300);
                        }
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String result = "";
                    String status = "";
                    try {
                        // The body can be read only once. A non-JSON body or a missing "result" or
                        // "status" key throws JSONException, and a body cut off while read throws
                        // IOException; both take the catch path below.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        result = jsonObject.getString("result");
                        status = jsonObject.getString("status");
                        if (status.equals("success")) {
                            Bundle params = new Bundle();
                            params.putString("status", "success");
                            analytics.logEvent("babygenerated", params);

                            trace.stop();

                            Log.d(TAG, "onResponse: saved: " + saved);
                            // The URL is cached as soon as the server reports success, before
                            // Glide has fetched the image.
                            savedDownloadedImages.put(saved, result);
                            Glide.with(FutureBabyResult.this).asBitmap().load(result).into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // Glide delivers target callbacks on the main thread; the
                                    // runOnUiThread around the loader change is an extra step that
                                    // does the same work there.
                                    babyImg.setImageBitmap(resource);
                                    Log.d(TAG, "onResourceReady: resource: " + resource);
                                    FutureBabyResult.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loaderImg.setVisibility(View.GONE);
                                        }
                                    });
                                }

                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                    FutureBabyResult.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loaderImg.setVisibility(View.GONE);
                                        }
                                    });
                                }

                                // A URL that cannot be loaded ends like a server failure: toast,
                                // then finish after 300 ms. The trace was already stopped above.
                                @Override
                                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                    super.onLoadFailed(errorDrawable);
                                    FutureBabyResult.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            loaderImg.setVisibility(View.GONE);
                                            Toast.makeText(FutureBabyResult.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    finish();
                                                }
                                            }, 300);
                                        }
                                    });
                                }
                            });

                        } else {
                            // Any status other than "success" takes this branch; the "result"
                            // value is ignored.
                            FutureBabyResult.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loaderImg.setVisibility(View.GONE);
                                    trace.stop();

                                    Toast.makeText(FutureBabyResult.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    }, 300);
                                }
                            });
                        }
                    } catch (JSONException | IOException e) {
                        e.printStackTrace();

                        FutureBabyResult.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderImg.setVisibility(View.GONE);
                                trace.stop();
                                Toast.makeText(FutureBabyResult.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                }, 300);
                            }
                        });
                    }
                }
            });
        }

    }

    /**
     * Non-cancelable, so it closes only through Rate Now or Next Time. Rate Now stores RateKey,
     * which stops onCreate from showing the dialog again, and opens RATE_TRY plus the package
     * name, falling back to RATE_CATCH when no activity handles the first Uri.
     */
    public void rateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the alert dialog title
        builder.setTitle("Future Baby");

        // Display a message on alert dialog
        builder.setMessage("If you like this app, would you mind taking a moment to rate it? \nYour 5 stars rating will keep us working hard for you on new features.\nThank you!");

        // The dialog can only be closed with one of its buttons
        builder.setCancelable(false);

        builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do something when user press the positive button
                dialog.dismiss();
                PreferenceManager.putBoolean(RateKey, true);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(RATE_TRY + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    // This second start is not guarded, so an ActivityNotFoundException here
                    // propagates.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(RATE_CATCH + getPackageName())));
                }
            }
        });


        // Display a negative button on alert dialog
        builder.setNegativeButton("Next Time", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // NextTimeKey is stored, but onCreate checks only RateKey, so this choice does not
                // prevent the dialog on a later first creation.
                PreferenceManager.putBoolean(NextTimeKey, true);
            }
        });


        AlertDialog dialog = builder.create();
        // Display the alert dialog on interface
        dialog.show();
    }

    /**
     * Non-cancelable notice shown for a premium option. Ok opens PurchaseScreen; after the return,
     * onResume hides the lock icons if "purchased" is now true, but the option the user clicked is
     * not applied automatically.
     */
    public void premiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Set the alert dialog title
        builder.setTitle("Future Baby");

        // Display a message on alert dialog
        builder.setMessage("This is the premium feature. Please unlock to access.");

        // The dialog can only be closed with one of its buttons
        builder.setCancelable(false);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do something when user press the positive button
                dialog.dismiss();
                Intent intent = new Intent(FutureBabyResult.this, PurchaseScreen.class);
                startActivity(intent);
            }
        });


        // Display a negative button on alert dialog
        builder.setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        AlertDialog dialog = builder.create();
        // Display the alert dialog on interface
        dialog.show();
    }

    /**
     * For non-purchasers, shows a blocking Loader, loads an interstitial with the ad unit ID from
     * resources and shows it once loaded. Every outcome (shown, dismissed, failed to show, failed
     * to load) dismisses the Loader after one second; purchasers get nothing.
     */
    public void showFullScreenAd() {
        boolean purchasedUser = PreferenceManager.getBoolean("purchased");
        if (!purchasedUser) {
            startLoader();
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, getResources().getString(R.string.interstitial_full_screen), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    mInterstitialAd = interstitialAd;
                    // The full-screen callback is attached right after show is called, not before
                    // it.
                    showInterstitial();
                    mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            mInterstitialAd = null;
                            Log.d(TAG, "onAdDismissedFullScreenContent: Ad dismissed...");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoader();
                                }
                            }, 1000);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            mInterstitialAd = null;
                            Log.d(TAG, "onAdFailedToShowFullScreenContent: Ad failed to show...");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoader();
                                }
                            }, 1000);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            Log.d(TAG, "onAdShowedFullScreenContent: Ad was shown...");
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissLoader();
                                }
                            }, 1000);
                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    mInterstitialAd = null;
                    // Puts the error into one log line, for example "domain: D, code: 3, message:
                    // M".
                    String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                    Log.d(TAG, "onAdFailedToLoad: " + error);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismissLoader();
                        }
                    }, 1000);
                }
            });
        }
    }

    private void showInterstitial() {
        if (mInterstitialAd != null) {
            mInterstitialAd.show(FutureBabyResult.this);
        }
    }

    /**
     * Each call creates a new Loader and drops the old reference. It cannot be cancelled by the
     * user, and the transparent window background leaves only the Loader's own content visible.
     */
    private void startLoader() {
        mLoader = new Loader(FutureBabyResult.this);
        mLoader.setCancelable(false);
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoader.show();
    }

    private void dismissLoader() {
        // Safe to call repeatedly: the show and dismiss callbacks can each call this, and after
        // the first dismissal the isShowing check makes later calls do nothing.
        if (mLoader != null && mLoader.isShowing()) {
            Log.d(TAG, "LOADER DISMISSED...!");
            mLoader.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return, including from PurchaseScreen. It only hides
        // the lock icons; nothing in this class shows them again.
        if (PreferenceManager.getBoolean("purchased")) {
            lockAge.setVisibility(View.GONE);
            lockGender.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back key clears the parent bitmaps and IDs held statically by
        // CheckFutureBaby, so the next flow starts without them.
        CheckFutureBaby.mom = null;
        CheckFutureBaby.dad = null;
        CheckFutureBaby.dadId = "";
        CheckFutureBaby.momId = "";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After onCreate's assignment, both lines clear the same map object; the second clear only
        // matters if CheckFutureBaby's field was reassigned in the meantime.
        savedDownloadedImages.clear();
        CheckFutureBaby.savedDownloadedImages.clear();
    }
}
