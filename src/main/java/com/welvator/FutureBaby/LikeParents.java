/*
 * Lets the user fill three picture slots (father, mother, baby) from the camera or the gallery,
 * keeps only pictures in which exactly one face is detected, and opens the result screen once all
 * three slots are set. Tapping a slot records it in selectedImgPos and shows a source dialog. The
 * picker's result comes back through the registered launcher, Glide decodes it to a bitmap, and
 * getFaceCount runs the face detector, crops around the face and stores the bitmap in the matching
 * static field. A modal loader covers each decode. Banner ads load unless the "purchased"
 * preference is true.
 */
package com.welvator.FutureBaby;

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
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.makeramen.roundedimageview.RoundedImageView;

import us.technerd.bitmaptic.Bitmaptic;

public class LikeParents extends AppCompatActivity {

    RoundedImageView father,mother,baby;
    ImageView back,loaderImg;
    ConstraintLayout dadLayout,momLayout,babyLayout;
    ActivityResultLauncher<Intent>cameraGalleryResultLauncher;
    /**
     * The cropped face of each slot. They are static, so they outlive this activity instance, and
     * public, so other classes can read them. analyseOnAllImageAdded waits until all three are
     * non-null.
     */
    public static Bitmap fatherBM=null,motherBM=null,babyBM=null;
    /**
     * 1 is father, 2 is mother and 3 is baby. It is set by the slot tapped just before the picker
     * opens and read later in the result callback, so a picture always lands in the slot tapped
     * last.
     */
    int selectedImgPos=0;
    /**
     * mLoader holds the dialog most recently shown by startLoader, and dismissLoader closes only
     * that one.
     */
    Loader mLoader,loader;
    /**
     * The file types the gallery picker offers; both pickers still save their output as JPEG.
     */
    String mimeType[] = new String[]{"image/jpg", "image/jpeg", "image/heic", "image/png"};
    String TAG="CheckFutureBabyTAG";
    LinearLayout bannerLayout;
    /**
     * Built at the end of onCreate, used by getFaceCount and released in onDestroy.
     */
    private FaceDetector detector = null;
    AdView mAdView = null;
    /**
     * Carries the delayed jump to the result screen, so pending posts can be removed on a new pick
     * or in onDestroy.
     */
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_parents);

        // Lets the layout draw under the system bars while keeping stable insets.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        father=findViewById(R.id.dadImgLP);
        mother=findViewById(R.id.momImgLP);
        baby=findViewById(R.id.babyImgLP);
        back=findViewById(R.id.backLP);
        loaderImg=findViewById(R.id.loaderImageLP);
        dadLayout=findViewById(R.id.dadLayoutLP);
        momLayout=findViewById(R.id.momLayoutLP);
        babyLayout=findViewById(R.id.babyLayoutLP);
        // loaderImg animates this GIF during the wait in analyseOnAllImageAdded.
        Glide.with(this).asGif().load(R.drawable.loader_gif).into(loaderImg);

        bannerLayout=findViewById(R.id.bannerLLLP);
        mAdView=findViewById(R.id.adViewLP);

        // Initialised before the "purchased" lookup just below and the one in onResume.
        PreferenceManager.init(this);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
                Log.d(TAG, "onInitializationComplete: status: "+initializationStatus);
            }
        });

        // A purchase hides the banner area and skips ad loading entirely.
        if(PreferenceManager.getBoolean("purchased")){
            bannerLayout.setVisibility(View.GONE);
        }else{
            initAdMob();
        }


        // Each slot sets its position before opening the dialog, so the callback knows where the
        // picture goes.
        dadLayout.setOnClickListener(view -> {
            selectedImgPos=1;
            pickImage();
        });

        momLayout.setOnClickListener(view -> {
            selectedImgPos=2;
            pickImage();
        });

        babyLayout.setOnClickListener(view -> {
            selectedImgPos=3;
            pickImage();
        });

        back.setOnClickListener(view -> {finish();});

        // Registered in onCreate because AndroidX launchers must be registered before the activity
        // reaches the started state.
        resultLauncher();

        // Photos are single stills, so tracking is off; accurate mode trades speed for better
        // detection.
        detector = new FaceDetector.Builder(LikeParents.this)
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .setMode(FaceDetector.ACCURATE_MODE)
                .build();

    }


    /**
     * Called after each accepted face. It does nothing until all three static bitmaps are set,
     * then shows the GIF for 10000 ms (10 s) before opening LikeParentResult.
     */
    public void analyseOnAllImageAdded(){
        if(fatherBM!=null && motherBM!=null && babyBM!=null){

            loaderImg.setVisibility(View.VISIBLE);
            // A slot picked again during the wait starts it over, with a single result screen.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loaderImg.setVisibility(View.GONE);
                    startActivity(new Intent(LikeParents.this,LikeParentResult.class));
                    // Finishing removes this screen from the back stack, so leaving the result
                    // screen does not return here.
                    finish();
                }
            },10000);

        }
    }

    /**
     * The dialog cannot be cancelled by tapping outside or pressing back, so the user must pick an
     * item: index 0 opens the camera, 1 opens the gallery, and 2 (Cancel) only closes the dialog.
     */
    public void pickImage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(LikeParents.this);
        builder.setTitle("Select Action").setCancelable(false)
                .setItems(new CharSequence[]{"Camera", "Gallery", "Cancel"}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            dialog.dismiss();
                            openCameraToCaptureImage();
                        } else if (which == 1) {
                            dialog.dismiss();
                            openGalleryToPickImage();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    // camera intent code
    private void openCameraToCaptureImage() {
        // Square crop, capped at 1024 px per side and saved as JPEG. The result arrives in
        // cameraGalleryResultLauncher.
        cameraGalleryResultLauncher.launch(ImagePicker.Companion.with(LikeParents.this)
                .crop()
                .cropSquare()
                .maxResultSize(1024, 1024, true)
                .cameraOnly()
                .setOutputFormat(Bitmap.CompressFormat.JPEG)
                .createIntent());
    }

    private void openGalleryToPickImage() {
        // Same settings as the camera path, but limited to the gallery and to the types in
        // mimeType.
        cameraGalleryResultLauncher.launch(ImagePicker.Companion.with(LikeParents.this)
                .crop()
                .cropSquare()
                .maxResultSize(1024, 1024, true)
                .galleryOnly()
                .galleryMimeTypes(mimeType)
                .setOutputFormat(Bitmap.CompressFormat.JPEG)
                .createIntent());
    }

    /**
     * One callback serves both pickers, because both launch through the same launcher.
     */
    private void resultLauncher(){
        cameraGalleryResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // The loader goes up before decoding starts; the branches of getFaceCount,
                        // or a pick that gives no picture, take it down.
                        if (result.getResultCode() == RESULT_OK) {
                            startLoader();
                            Intent data = result.getData();
                            if (data != null) {
                                Uri imageUri = data.getData();
                                // Glide decodes the Uri asynchronously and hands the bitmap to the
                                // target, where face detection then runs synchronously.
                                Glide.with(LikeParents.this)
                                        .asBitmap()
                                        .load(imageUri)
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                Log.d(TAG, "onResourceReady: "+resource);
                                                try {
                                                    // The third argument is passed empty.
                                                    getFaceCount(resource,selectedImgPos,"");
                                                } catch (Exception e) {
                                                    // Any exception from detection or cropping closes
                                                    // the loader and shows a toast, so the modal dialog
                                                    // does not stay up.
                                                    e.printStackTrace();
                                                    dismissLoader();
                                                    Toast.makeText(LikeParents.this, "oops! something went wrong", Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                            }

                                            @Override
                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                // A failed decode only closes the loader; the slot
                                                // keeps its previous picture.
                                                dismissLoader();
                                            }
                                        });

                            }
                            else {
                                dismissLoader();
                            }
                        }
                        else if (result.getResultCode() == ImagePicker.RESULT_ERROR) {
                            // The picker reported an error. dismissLoader does nothing if no
                            // loader is showing, and other result codes, such as a cancelled pick,
                            // are ignored.
                            Log.d(TAG, "onActivityResult: 64");
                            ImagePicker.Companion.getError(result.getData());
                            dismissLoader();
                        }
                    }
                });


    }


    // function to get face count
    public void getFaceCount(Bitmap bitmap,int pos,String from) throws Exception {

        // Runs the detector on the whole picture. With exactly one face, the crop goes into slot
        // pos, is stored in the matching static field, and readiness is checked. With zero faces
        // or more than one, the loader closes and a toast appears, leaving the slot unchanged.
        Frame frame = new Frame.Builder().setBitmap(bitmap).build();
        SparseArray<Face> faces = detector.detect(frame);

        Log.d("Face", "Faces detected: " + faces.size());

        if (faces.size() == 1) {
            // The caller has already ensured there is exactly one face, which getCroppedBitmap
            // relies on when it reads index 0.
            Bitmap bitmap1 = getCroppedBitmap(bitmap,faces);

            if (pos==1){
                father.setImageBitmap(bitmap1);
                // Insets the picture by 4 px and clips it to the view's outline.
                father.setPadding(4,4,4,4);
                father.setClipToOutline(true);
                fatherBM=bitmap1;
                dismissLoader();
                analyseOnAllImageAdded();
            }
            else if (pos==2){
                mother.setImageBitmap(bitmap1);
                mother.setPadding(4,4,4,4);
                mother.setClipToOutline(true);
                motherBM=bitmap1;
                dismissLoader();
                analyseOnAllImageAdded();
            }
            else if (pos==3){
                baby.setImageBitmap(bitmap1);
                baby.setPadding(4,4,4,4);
                baby.setClipToOutline(true);
                babyBM=bitmap1;
                dismissLoader();
                analyseOnAllImageAdded();
            }

        }
        else if (faces.size() > 1){
            // A group photo is refused rather than guessing which face to use.
            dismissLoader();
            Toast.makeText(this, "Please select photo with single face", Toast.LENGTH_LONG).show();
        }else {
            dismissLoader();
            // Zero faces: the toast names the slot so the user knows which picture to replace.
            if (pos == 1){
                Toast.makeText(this, "Dad's photo have no face.Please select other photo", Toast.LENGTH_LONG).show();
            }
            else if (pos == 2){
                Toast.makeText(this, "Mom's photo have no face.Please select other photo", Toast.LENGTH_LONG).show();
            }
            else if (pos == 3){
                Toast.makeText(this, "Baby's photo have no face.Please select other photo", Toast.LENGTH_LONG).show();
            }
        }
    }

    // crop image code here
    private static Bitmap getCropBitmapByCPU(Bitmap source, RectF cropRectF) {
        // Creates an ARGB_8888 bitmap of the rect's size, with width and height truncated to int,
        // and fills it white. It then draws the source shifted by (-left, -top), so the rect's
        // top-left lands at (0,0) and any part outside the source stays white. Example: rect
        // (100,50)-(300,250) gives a 200x200 bitmap holding source pixels x 100..299 and y
        // 50..249.
        Bitmap resultBitmap = Bitmap.createBitmap((int) cropRectF.width(),
                (int) cropRectF.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);

        // draw background
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(new RectF(0, 0, cropRectF.width(), cropRectF.height()), paint);

        Matrix matrix = new Matrix();
        matrix.postTranslate(-cropRectF.left, -cropRectF.top);

        canvas.drawBitmap(source, matrix, paint);

        return resultBitmap;
    }

    private Bitmap getCroppedBitmap(Bitmap bitmap,SparseArray<Face> faces){

        // Builds the face box from its top-left position plus its width and height.
        float x1 = faces.valueAt(0).getPosition().x;
        float y1 = faces.valueAt(0).getPosition().y;
        float x2 = x1 + faces.valueAt(0).getWidth();
        float y2 = y1 + faces.valueAt(0).getHeight();

        float scale = getResources().getDisplayMetrics().density;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.GREEN);
        p.setTextSize((int) (16 * scale));
        p.setShadowLayer(1f, 0f, 1f, Color.WHITE);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(6f);

        RectF rectF =new RectF(x1,y1,x2,y2);

        Rect rect=new Rect(0,0,bitmap.getWidth(),bitmap.getHeight());
        Log.d(TAG, "getCroppedBitmap: "+
                bitmap.getWidth()+" -- "+rectF.width()+ "--&&--"+
                bitmap.getHeight()+" -- "+rectF.height());

        // expand the face box by half its size on every side when it still fits inside the bitmap
        if (rectF.left-rectF.width()/2<0 || rectF.top-rectF.height()/2<0 || rectF.right+rectF.width()/2>bitmap.getWidth() || rectF.bottom+rectF.height()/2>bitmap.getHeight()){
        }else {
            // Example on a 1024x1024 picture: a face at (200,150), sized 100x120, gives
            // 200-50=150, 150-60=90, 300+50=350 and 270+60=330, all inside the picture. The crop
            // becomes (150,90)-(350,330), 200x240, twice the face box on each axis. If any side
            // would leave the picture, the whole uncropped bitmap is kept instead.
            rectF= new RectF(rectF.left-rectF.width()/2,rectF.top-rectF.height()/2,rectF.right+rectF.width()/2,rectF.bottom+rectF.height()/2);
            bitmap=getCropBitmapByCPU(bitmap,rectF);
        }

        int width=bitmap.getWidth();
        int height=bitmap.getHeight();
        // Only pictures over 512 px on either side go to the scaler, with aspect ratio kept. An
        // uncropped 1024x1024 picture is scaled, while a 200x240 crop is returned as is.
        float size=512;

        if (height > size || width > size){
            bitmap= Bitmaptic.scaleToSizeKeepingAspectRatio(bitmap,size,true);
        }


        return bitmap;
    }


    private void startLoader() {
        // Each call builds a new non-cancelable dialog, so back cannot close it and every path
        // after startLoader must reach dismissLoader.
        mLoader = new Loader(LikeParents.this);
        mLoader.setCancelable(false);
        // A transparent window background leaves only the inflated layout visible.
        mLoader.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mLoader.show();
    }

    private void dismissLoader() {
        // The null and isShowing checks make a call with no loader, or a repeated call, do
        // nothing.
        if (mLoader != null && mLoader.isShowing()) {
            mLoader.dismiss();
        }
    }

    public void initAdMob(){
        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getResources().getString(R.string.banner_home_footer));
        // The listener goes on the layout's mAdView, which loadAd below fills. On a failed load
        // that view is destroyed and hidden.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();
                Log.d(TAG, "onAdLoaded: loaded...");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(adError);
                if (mAdView!=null){
                    mAdView.destroy();
                }
                mAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();
                Log.d(TAG, "onAdOpened: opened...");

            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                super.onAdClicked();
                Log.d(TAG, "onAdClicked: clicked...");

            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed();
                Log.d(TAG, "onAdClosed: closed...");

            }

            @Override
            public void onAdImpression() {
                // Code to be executed when an impression is recorded
                // for an ad.
                super.onAdImpression();
                Log.d(TAG, "onAdImpression: impression...");

            }
        });
        mAdView.loadAd(adRequest);
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (mAdView!=null){
            // Pauses ad activity while the screen is not in the foreground.
            mAdView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads "purchased" on every resume, so a purchase made elsewhere hides the banner on
        // return. Otherwise the ad resumes and the banner area shows.
        if (PreferenceManager.getBoolean("purchased")){
            if (mAdView!=null){
                mAdView.destroy();
                bannerLayout.setVisibility(View.GONE);
            }

        }else {
            if (mAdView!=null){
                mAdView.resume();
                bannerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView!=null){
            mAdView.destroy();
        }
        // Releases the detector's native resources. Removing pending posts stops the delayed jump
        // from starting the result screen after this activity is gone.
        detector.release();
        handler.removeCallbacksAndMessages(null);
    }
}
