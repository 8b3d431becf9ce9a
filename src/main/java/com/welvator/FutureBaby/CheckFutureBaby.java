/*
 * Lets the user pick a dad and a mom photo, requires exactly one face in each, crops around it and
 * uploads it to the align endpoint, which returns an id for that parent. With both ids set, the
 * check button posts them with the chosen gender and fixed age and smile values to the submit
 * endpoint, stores the returned result in a process-wide map and opens FutureBabyResult. Bitmaps
 * and ids are static, so they outlive this activity instance; selectedImgPos, set when a slot is
 * tapped, tells the asynchronous align callback which slot to fill. A "purchased" preference gates
 * the boy option and the banner ad.
 */
package com.welvator.FutureBaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.drjacky.imagepicker.ImagePicker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import us.technerd.bitmaptic.Bitmaptic;

import static com.welvator.FutureBaby.Constants.AGE_VALUE_BABY;
import static com.welvator.FutureBaby.Constants.AGE_VALUE_KEY;
import static com.welvator.FutureBaby.Constants.DAD_ID;
import static com.welvator.FutureBaby.Constants.FATHER_ID_KEY;
import static com.welvator.FutureBaby.Constants.GENDER_VALUE_BOY;
import static com.welvator.FutureBaby.Constants.GENDER_VALUE_GIRL;
import static com.welvator.FutureBaby.Constants.GENDER_VALUE_KEY;
import static com.welvator.FutureBaby.Constants.MOM_ID;
import static com.welvator.FutureBaby.Constants.MOTHER_ID_KEY;
import static com.welvator.FutureBaby.Constants.SHOULD_MODIFY_FACE_KEY;
import static com.welvator.FutureBaby.Constants.SHOULD_MODIFY_FACE_VALUE;
import static com.welvator.FutureBaby.Constants.SMILE_VALUE_HAPPY;
import static com.welvator.FutureBaby.Constants.SMILE_VALUE_KEY;

/**
 * Screen where both parent photos are collected and the generation request is started; all network
 * replies come back on OkHttp threads and are moved to the main thread with runOnUiThread before
 * touching views.
 */
public class CheckFutureBaby extends AppCompatActivity {

    /**
     * Passed to galleryMimeTypes so the gallery picker offers only these four image types.
     */
    String[] mimeType = new String[]{"image/jpg", "image/jpeg", "image/heic", "image/png"};
    String TAG = "CheckFutureBabyTAG";
    /**
     * 1 means the dad slot and 2 the mom slot; it is set before the picker opens and read only
     * later, in the align success callback, so the slot tapped last is the one filled.
     */
    int selectedImgPos;
    FirebaseAnalytics analytics;
    TextView genderBoy, genderGirl;
    /**
     * Static, so a photo chosen earlier in the same process is still set when the screen is
     * reopened; the check button needs both non-null.
     */
    public static Bitmap dad, mom;
    RoundedImageView fatherIV, motherIV;
    /**
     * Filled from the "result" field of a successful align response; an empty string means that
     * parent has not been aligned yet.
     */
    static String dadId = "", momId = "";
    LinearLayout checkBabyBtn;
    ImageView back, lock, loaderImg;
    /**
     * Keyed by genderSelectedPos + genderValue + ageSelectedPos + smileValue and written with the
     * submit response's "result" on success; being static, entries persist across instances of
     * this activity.
     */
    static HashMap<String, String> savedDownloadedImages = new HashMap<>();
    ActivityResultLauncher<Intent> cameraGalleryResultLauncher;
    ConstraintLayout dadLayout, momLayout;
    /**
     * Replaced by a fresh Loader on every startLoader call, so dismissLoader acts on the dialog
     * shown last.
     */
    Loader mLoader;
    /**
     * Each trace is rebuilt right before it is started, since the submit click and each picked
     * image need their own timing.
     */
    Trace trace_babygenerated, trace_align;

    /**
     * Built in onCreate without tracking and in accurate mode with all landmarks; released in
     * onDestroy.
     */
    private FaceDetector detector = null;
    /**
     * Kept in step with selectedGender: girl pairs with 1 and boy with 0, and both end up in the
     * saved-result key.
     */
    String GenderValue = GENDER_VALUE_GIRL;
    int selectedGender = 1;
    AdView mAdView = null;
    LinearLayout bannerLayout;

    /**
     * Registration of the result launcher happens here because AndroidX requires
     * registerForActivityResult to be called before the activity reaches the started state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_future_baby);
        // Lay the content out behind the status bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        genderBoy = findViewById(R.id.boyTextFB);
        genderGirl = findViewById(R.id.girlTextFB);
        fatherIV = findViewById(R.id.dadImgFBR);
        motherIV = findViewById(R.id.momImgFB);
        checkBabyBtn = findViewById(R.id.checkFutureBabyLayout);
        back = findViewById(R.id.backCFB);
        lock = findViewById(R.id.lockCFB);
        loaderImg = findViewById(R.id.loaderImageCFB);
        dadLayout = findViewById(R.id.dadLayoutFB);
        momLayout = findViewById(R.id.momLayoutFB);

        // This GIF view is the progress indicator for the submit request; the Loader dialog covers
        // the separate align upload.
        Glide.with(this).asGif().load(R.drawable.loader_gif).into(loaderImg);
        mLoader = new Loader(this);
        bannerLayout = findViewById(R.id.bannerLLCFB);
        mAdView = findViewById(R.id.adViewCFB);

        analytics = FirebaseAnalytics.getInstance(this);
        trace_align = FirebasePerformance.getInstance().newTrace("align");
        trace_babygenerated = FirebasePerformance.getInstance().newTrace("babygenerated");
        // Initialised before the "purchased" reads below and in the click listeners.
        PreferenceManager.init(this);
        MobileAds.initialize(CheckFutureBaby.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete: status: " + initializationStatus);
            }
        });

        // Buyers never see the banner and initAdMob is skipped; onResume repeats this check to
        // cover a purchase made later.
        if (PreferenceManager.getBoolean("purchased")) {
            bannerLayout.setVisibility(View.GONE);
        } else {
            initAdMob();
        }

        // The slot is recorded before the chooser opens, so the picker result knows where the
        // aligned photo goes.
        dadLayout.setOnClickListener(v -> {
            selectedImgPos = 1;
            pickImage();
        });

        momLayout.setOnClickListener(v -> {
            selectedImgPos = 2;
            pickImage();
        });

        back.setOnClickListener(v -> {
            finish();
        });

        resultLauncher();

        detector = new FaceDetector.Builder(this)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .build();
        //0 boy, 1 girl
        genderBoy.setOnClickListener(v -> {
            // Without a purchase the boy option stays unselected and the upsell dialog appears
            // instead; GenderValue and selectedGender keep their previous values.
            if (PreferenceManager.getBoolean("purchased")) {
                GenderValue = GENDER_VALUE_BOY;
                selectedGender = 0;
                genderBoy.setTextColor(getResources().getColor(R.color.white));
                genderBoy.setBackground(getResources().getDrawable(R.drawable.layout_bg_pink));
                genderGirl.setTextColor(getResources().getColor(R.color.white45));
                genderGirl.setBackground(null);
            } else {
                premiumDialog();
            }
        });

        // The girl option has no purchase check, and it also clears the boy highlight so only one
        // option looks selected.
        genderGirl.setOnClickListener(v -> {
            GenderValue = GENDER_VALUE_GIRL;
            selectedGender = 1;
            genderBoy.setTextColor(getResources().getColor(R.color.white45));
            genderBoy.setBackground(null);
            genderGirl.setTextColor(getResources().getColor(R.color.white));
            genderGirl.setBackground(getResources().getDrawable(R.drawable.layout_bg_pink));
        });

        checkBabyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dad is checked first, so with both photos missing only the dad prompt is shown;
                // a bitmap without an id also counts as missing.
                if (dad == null || dadId.isEmpty()) {
                    Toast.makeText(CheckFutureBaby.this, "Please select Dad's photo", Toast.LENGTH_SHORT).show();
                } else if (mom == null || momId.isEmpty()) {
                    Toast.makeText(CheckFutureBaby.this, "Please select Mom's photo", Toast.LENGTH_SHORT).show();
                } else {
                    // A new trace per click lets the user retry after a failure and still get a
                    // fresh timing.
                    trace_babygenerated = FirebasePerformance.getInstance().newTrace("babygenerated");
                    trace_babygenerated.start();
                    loaderImg.setVisibility(View.VISIBLE);
                    // Age and smile are fixed constants and ageSelectedPos is 0, so with girl
                    // selected the saved key becomes "1" + GENDER_VALUE_GIRL + "0" +
                    // SMILE_VALUE_HAPPY.
                    getBabyImageAndMoveToFBR(dadId, momId, GenderValue, AGE_VALUE_BABY, SMILE_VALUE_HAPPY, selectedGender, 0);
                }

            }
        });
    }

    /**
     * Only the ids and option values travel as extras, not the bitmaps; finish removes this screen
     * so back from the result does not return here.
     */
    public void onClickCheckBaby() {
        Intent intent = new Intent(CheckFutureBaby.this, FutureBabyResult.class);
        intent.putExtra(DAD_ID, dadId);
        intent.putExtra(MOM_ID, momId);
        intent.putExtra(GENDER_VALUE_KEY, GenderValue);
        intent.putExtra(AGE_VALUE_KEY, AGE_VALUE_BABY);
        intent.putExtra(SMILE_VALUE_KEY, SMILE_VALUE_HAPPY);
        startActivity(intent);
        finish();
    }

    /**
     * Not cancelable, so only a button closes it; "Ok" opens PurchaseScreen, and on return
     * onResume re-reads the purchase flag.
     */
    public void premiumDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Future Baby")
                .setMessage("This is the premium feature. Please unlock to access.")
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(CheckFutureBaby.this, PurchaseScreen.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton("Not Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    /**
     * Posts both ids and the options as a form; genderSelectedPos and ageSelectedPos are used only
     * to build the cache key. On success the result is cached and onClickCheckBaby navigates away;
     * on network failure, a non-success status or an unreadable body the GIF is hidden, the trace
     * stopped and a toast shown.
     */
    public void getBabyImageAndMoveToFBR(String fatherId, String motherId, String genderValue, String ageValue, String smileValue, int genderSelectedPos, int ageSelectedPos) {
        //key under which the generated result is saved
        String savedDownloadedImagePos = genderSelectedPos + genderValue + ageSelectedPos + smileValue;

        Log.d(TAG, "getBabyImageFromServer: downloading from server...");
        // A new client is built per call, with both the whole-call and connect limits at 120
        // seconds.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .callTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();

        RequestBody postData = new FormBody.Builder()
                .add(FATHER_ID_KEY, fatherId)
                .add(MOTHER_ID_KEY, motherId)
                .add(SHOULD_MODIFY_FACE_KEY, SHOULD_MODIFY_FACE_VALUE)
                .add(GENDER_VALUE_KEY, genderValue)
                .add(AGE_VALUE_KEY, ageValue)
                .add(SMILE_VALUE_KEY, smileValue)
                .build();

        //creating request Obj
        Request request = new Request.Builder()
                .url(Constants.api_submit)
                .post(postData)
                .build();

        // The Firebase wrapper enqueues the call asynchronously and records network metrics for
        // it.
        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull @NotNull Call call, @NonNull @NotNull IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loaderImg.setVisibility(View.GONE);

                        Bundle bundle = new Bundle();
                        bundle.putString("status", "fail");
                        // Only this network-failure path and the success path log a
                        // "babygenerated" analytics event; the other failure paths just stop the
                        // trace.
                        analytics.logEvent("babygenerated", bundle);
                        trace_babygenerated.stop();
                        Toast.makeText(CheckFutureBaby.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull @NotNull Call call, @NonNull @NotNull Response response) throws IOException {
                JSONObject jsonObject;
                try {
                    // The body can be read only once, so it is parsed here a single time; "result"
                    // is read before the status check, so a reply missing that field lands in the
                    // catch block instead of the else branch.
                    jsonObject = new JSONObject(response.body().string());
                    String resultValue = jsonObject.getString("result");
                    if (jsonObject.getString("status").equals("success")) {

                        Log.d(TAG, "onResponse: saved: " + savedDownloadedImagePos);
                        // Runs on the OkHttp thread, before the main-thread block that navigates.
                        savedDownloadedImages.put(savedDownloadedImagePos, resultValue);
                        runOnUiThread(() -> {
                            loaderImg.setVisibility(View.GONE);

                            Bundle bundle = new Bundle();
                            bundle.putString("status", "success");
                            analytics.logEvent("babygenerated", bundle);
                            trace_babygenerated.stop();
                            onClickCheckBaby();
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loaderImg.setVisibility(View.GONE);
                                trace_babygenerated.stop();
                                Toast.makeText(CheckFutureBaby.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loaderImg.setVisibility(View.GONE);
                            trace_babygenerated.stop();
                            Toast.makeText(CheckFutureBaby.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Item 0 opens the camera, item 1 the gallery, and any other index just closes; the dialog is
     * not cancelable, so one of the three must be chosen.
     */
    public void pickImage() {
        AlertDialog.Builder mbuilder = new AlertDialog.Builder(this);
        mbuilder.setTitle("Select Action").setCancelable(false).setItems(new String[]{"Camera", "Gallery", "Cancel"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            dialog.dismiss();
                            //Camera
                            openCameraToCaptureImage();

                        } else if (which == 1) {
                            dialog.dismiss();
                            openGalleryToPickImage();
                        } else {
                            //cancel
                            dialog.dismiss();
                        }
                    }
                });

        mbuilder.create().show();
    }

    /**
     * Both pickers crop to a square of at most 1024 px and output JPEG; the result arrives in the
     * launcher registered by resultLauncher.
     */
    private void openCameraToCaptureImage() {
        cameraGalleryResultLauncher.launch(ImagePicker.Companion.with(this)
                .crop()
                .cropSquare()
                .maxResultSize(1024, 1024, true)
                .cameraOnly()
                .setOutputFormat(Bitmap.CompressFormat.JPEG)
                .createIntent());
    }

    /**
     * Same crop and size limits as the camera path, but the gallery is restricted to the mimeType
     * list.
     */
    private void openGalleryToPickImage() {
        cameraGalleryResultLauncher.launch(ImagePicker.Companion.with(this)
                .crop()
                .cropSquare()
                .maxResultSize(1024, 1024, true)
                .galleryOnly()
                .galleryMimeTypes(mimeType)
                .setOutputFormat(Bitmap.CompressFormat.JPEG)
                .createIntent());
    }

    private void resultLauncher() {
        // Handles the picker result: a canceled pick matches neither branch, which is fine because
        // the loader is started only for RESULT_OK.
        cameraGalleryResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                //if result is ok
                if (result.getResultCode() == Activity.RESULT_OK) {
                    // From here every exit must close the dialog: null data, a Glide failure, an
                    // exception, both face-count rejections and each align callback call
                    // dismissLoader.
                    startLoader();
                    Intent data = result.getData();
                    if (data != null) {
                        Uri uri = data.getData();

                        // Glide decodes the uri off the main thread and delivers the bitmap on the
                        // main thread, so face detection below runs on the main thread.
                        Glide.with(CheckFutureBaby.this)
                                .asBitmap()
                                .load(uri)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        Log.d(TAG, "onResourceReady: " + resource);
                                        try {
                                            // The align trace starts here. The no-face,
                                            // several-face and align-callback paths all stop it.
                                            // A trace starts only once, so each pick gets a new one.
                                            trace_align = FirebasePerformance.getInstance().newTrace("align");
                                            trace_align.start();
                                            // The empty string fills the jsonStrLocal parameter
                                            // that getFaceCount forwards to apiCallForImage.
                                            getFaceCount(resource, selectedImgPos, "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            dismissLoader();
                                            Toast.makeText(CheckFutureBaby.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {

                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        dismissLoader();
                                    }
                                });

                    } else {
                        // A RESULT_OK without intent data gives nothing to load, so the dialog is
                        // closed right away.
                        dismissLoader();
                    }
                }
                //if the picker returns an error
                else if (result.getResultCode() == ImagePicker.RESULT_ERROR) {
                    Log.d(TAG, "onActivityResult: 64");
                    // The picker's error text is fetched but not displayed; only the dialog is
                    // closed.
                    ImagePicker.Companion.getError(result.getData());
                    dismissLoader();
                }
            }
        });
    }

    /**
     * Runs the detector synchronously on the picked bitmap: exactly one face leads to cropping and
     * upload, two or more or none log an "align" event with the reason, stop the align trace,
     * close the loader and ask for another photo.
     */
    public void getFaceCount(Bitmap bitmap, int imgPos, String jsonStrLocal) throws Exception {
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();

        SparseArray<Face> faces = detector.detect(frame);
        Log.d("Face", "Faces detected: " + faces.size());

        if (faces.size() == 1) {
            // With one face the crop uses the face at index 0.
            Bitmap cropBitmap = getCroppedBitmap(bitmap, faces);

            apiCallForImage(jsonStrLocal, cropBitmap);
        } else if (faces.size() > 1) {
            Bundle bundle = new Bundle();
            bundle.putString("status", "multiplefaces");
            analytics.logEvent("align", bundle);
            trace_align.stop();

            dismissLoader();
            Toast.makeText(this, "Please select photo with single face", Toast.LENGTH_LONG).show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("status", "noface");
            analytics.logEvent("align", bundle);
            trace_align.stop();

            dismissLoader();
            Toast.makeText(this, "No face detected.Please select other photo", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Writes the crop to filesDir/tempImages/img1, then uploads it as multipart part "file1" with
     * "allowGlass" set to "1"; the align callback closes the loader and, on success, stores the
     * returned id and the crop in the slot given by selectedImgPos.
     */
    public void apiCallForImage(String jsonStrLocal, Bitmap cropBitmap) throws Exception {
        MediaType MEDIA_TYPE = MediaType.parse("image/jpeg");

        File tempImages = new File(getApplicationContext().getFilesDir(), "tempImages");
        // mkdir creates just this one level, which is enough since the app's files directory
        // already exists.
        if (!tempImages.exists()) {
            tempImages.mkdir();
        }

        // The same file name is used for every upload, so each new crop overwrites the previous
        // one; both branches write identical PNG bytes, where the quality value 100 has no effect.
        File imgFile1 = new File(tempImages, "img1");
        if (imgFile1.exists()) {
            imgFile1.delete();
            FileOutputStream fos = new FileOutputStream(imgFile1);
            cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } else {
            FileOutputStream fileOutputStream = new FileOutputStream(imgFile1);
            cropBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        }

        // Same 120-second limits as the submit client.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .callTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();

        RequestBody postData = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file1", "image.jpeg", RequestBody.create(MEDIA_TYPE, imgFile1))
                .addFormDataPart("allowGlass", "1")
                .build();

        //creating request Obj
        Request request = new Request.Builder()
                .url(Constants.api_align)
                .post(postData)
                .build();


        FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall(request), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                dismissLoader();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "fail");
                        analytics.logEvent("align", bundle);
                        trace_align.stop();

                        Toast.makeText(CheckFutureBaby.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(@NonNull @NotNull Call call, @NonNull @NotNull Response response) throws IOException {
                // Closing the dialog first means it goes away on every response path, including
                // non-success and parse errors.
                dismissLoader();

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response.body().string());
                    // As in the submit callback, a reply without "result" goes to the catch block
                    // even when status is not success.
                    String resultValue = jsonObject.getString("result");

                    if (jsonObject.getString("status").equals("success")) {
                        runOnUiThread(() -> {
                            Bundle bundle = new Bundle();
                            bundle.putString("status", "success");
                            analytics.logEvent("align", bundle);
                            trace_align.stop();

                            // selectedImgPos is only ever 1 or 2 from the slot listeners; the view
                            // gets 4 px padding and clips to its outline so the photo fits the
                            // rounded frame.
                            if (selectedImgPos == 1) {
                                dadId = resultValue;
                                dad = cropBitmap;
                                fatherIV.setPadding(4, 4, 4, 4);
                                fatherIV.setClipToOutline(true);
                                fatherIV.setImageBitmap(cropBitmap);
                            } else if (selectedImgPos == 2) {
                                momId = resultValue;
                                mom = cropBitmap;
                                motherIV.setPadding(4, 4, 4, 4);
                                motherIV.setClipToOutline(true);
                                motherIV.setImageBitmap(cropBitmap);
                            }
                        });
                    } else {
                        Log.d(TAG, "onResponse: error: " + response.cacheResponse());
                        runOnUiThread(() -> {
                            trace_align.stop();
                            Toast.makeText(CheckFutureBaby.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                        });
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    runOnUiThread(() -> {
                        trace_align.stop();
                        Toast.makeText(CheckFutureBaby.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                    });
                }
            }
        });
    }

    /**
     * Expands the face box and crops to it when the expansion fits inside the bitmap, otherwise
     * keeps the whole bitmap; either way a result larger than 512 px on a side goes through
     * Bitmaptic with 512.
     */
    private Bitmap getCroppedBitmap(Bitmap mBitmap, SparseArray<Face> faces) {
        float positionX = faces.valueAt(0).getPosition().x;
        float positionY = faces.valueAt(0).getPosition().y;
        // Despite the names, these hold the box's right and bottom edges, not sizes.
        float width = positionX + faces.valueAt(0).getWidth();
        float height = positionY + faces.valueAt(0).getHeight();

        // Create paint to use to draw box around the faces
        Paint myRectPaint = new Paint();
        float scale = getResources().getDisplayMetrics().density;

        myRectPaint.setAntiAlias(true);
        myRectPaint.setColor(Color.GREEN);
        myRectPaint.setTextSize((int) (16 * scale));
        myRectPaint.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        myRectPaint.setStyle(Paint.Style.STROKE);
        myRectPaint.setStrokeWidth(6f);

        RectF originalRect = new RectF(positionX, positionY, width, height);
        Rect originalBitmap = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

        Log.d(TAG, "getCroppedBitmap: " + mBitmap.getWidth() + " -- " + originalRect.width() + "--&&--" + mBitmap.getHeight() + " -- " + originalRect.height());

        // Widen the face box by half its size on each side, if it still fits in the bitmap
        if ((originalRect.left - (originalRect.width() / 2)) < 0 || (originalRect.top - (originalRect.height() / 2)) < 0 ||
                (originalRect.right + (originalRect.width() / 2)) > mBitmap.getWidth() || (originalRect.bottom + (originalRect.height() / 2)) > mBitmap.getHeight()) {

        } else {
            // Left and top move first, so width() and height() on the next lines already include
            // that shift: a 200x200 face at (100,100) in an 800x800 image gives left 0, top 0,
            // then right 300 + 150 = 450 and bottom 450, a 450x450 crop.
            originalRect.left = (originalRect.left - (originalRect.width() / 2));
            originalRect.top = (originalRect.top - (originalRect.height() / 2));
            originalRect.right = (originalRect.right + (originalRect.width() / 2));
            originalRect.bottom = (originalRect.bottom + (originalRect.height() / 2));

            // In that example 450 stays below 512, so the check below leaves the crop unscaled.
            mBitmap = getCropBitmapByCPU(mBitmap, originalRect);
        }

        // Images that were not cropped can still be up to 1024 px from the picker, so this is
        // where they are reduced.
        if (mBitmap.getHeight() > 512 || mBitmap.getWidth() > 512) {
            mBitmap = Bitmaptic.scaleToSizeKeepingAspectRatio(mBitmap, 512, true);
        }

        return mBitmap;
    }

    /**
     * Makes an ARGB_8888 bitmap of the rect's size, with fractions truncated by the int casts,
     * fills it white, then draws the source shifted by minus left and top so the rect's corner
     * lands at the origin; any part of the rect outside the source stays white.
     */
    private static Bitmap getCropBitmapByCPU(Bitmap source, RectF cropRectF) {
        Bitmap resultBitmap = Bitmap.createBitmap((int) cropRectF.width(),
                (int) cropRectF.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        // draw background
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(
                new RectF(0, 0, cropRectF.width(), cropRectF.height()),
                paint);

        Matrix matrix = new Matrix();
        matrix.postTranslate(-cropRectF.left, -cropRectF.top);

        canvas.drawBitmap(source, matrix, paint);

        return resultBitmap;
    }


    /* --------------- Loader ---------------- */
    private void startLoader() {
        // A new dialog each time; it is not cancelable, so only dismissLoader closes it.
        mLoader = new Loader(CheckFutureBaby.this);
        mLoader.setCancelable(false);

        // the background part behind the pop-up will be totally transparent
        // black by default
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        mLoader.show();
    }

    /**
     * Safe to call from several failure paths in a row: it does nothing when no dialog is showing.
     */
    private void dismissLoader() {
        if (mLoader != null && mLoader.isShowing()) {
            mLoader.dismiss();
        }
    }

    /*------------------ ad mob admin ------------------ */
    public void initAdMob() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        AdView adView = new AdView(this);

        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner_home_footer));

        // Only a failed load changes state, by destroying and hiding the layout's ad view; the
        // other callbacks just log.
        mAdView.setAdListener(new AdListener() {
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
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                if (mAdView != null) {
                    mAdView.destroy();
                }
                mAdView.setVisibility(View.GONE);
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

        // The request goes to the ad view from the layout, which is the one paused, resumed and
        // destroyed in the lifecycle methods below.
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here and resuming in onResume keeps the banner idle while the screen is in the
        // background.
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so a purchase made in PurchaseScreen hides the lock and the
        // banner when the user comes back.
        if (PreferenceManager.getBoolean("purchased")) {
            lock.setVisibility(View.GONE);
            if (mAdView != null) {
                mAdView.destroy();
                bannerLayout.setVisibility(View.GONE);
            }
        } else {
            if (mAdView != null) {
                mAdView.resume();
                bannerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
        // Frees the detector built in onCreate, which is never null by this point.
        detector.release();
    }
}
