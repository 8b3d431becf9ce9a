// Stand-in for the drjacky ImagePicker library: it opens the platform's own camera or gallery, which neither crop nor resize.
package com.github.drjacky.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

public class ImagePicker {

    /** The result code of a pick that failed; the error text is in the result's extras. */
    public static final int RESULT_ERROR = 64;

    public static final Companion Companion = new Companion();

    private static final String EXTRA_ERROR = "extra.error";

    private ImagePicker() {
    }

    public static final class Companion {

        private Companion() {
        }

        public Builder with(Activity activity) {
            return new Builder();
        }

        public String getError(Intent data) {
            String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
            return error == null ? "Unknown error" : error;
        }
    }

    /**
     * Crop, size and format requests are not applied: the platform pickers return the picture as
     * it is.
     */
    public static final class Builder {

        private boolean cameraOnly;
        private String[] mimeTypes = new String[0];

        private Builder() {
        }

        public Builder crop() {
            return this;
        }

        public Builder cropSquare() {
            return this;
        }

        public Builder maxResultSize(int width, int height, boolean keepRatio) {
            return this;
        }

        public Builder cameraOnly() {
            cameraOnly = true;
            return this;
        }

        public Builder galleryOnly() {
            cameraOnly = false;
            return this;
        }

        public Builder galleryMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes.clone();
            return this;
        }

        public Builder setOutputFormat(Bitmap.CompressFormat format) {
            return this;
        }

        /** The camera's capture intent, or else a gallery pick limited to the given MIME types. */
        public Intent createIntent() {
            if (cameraOnly) {
                return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            if (mimeTypes.length > 0) {
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            return intent;
        }
    }
}
