// Stand-in for the Bitmaptic library: scales a bitmap so that its longer side has a given size.
package us.technerd.bitmaptic;

import android.graphics.Bitmap;

public final class Bitmaptic {

    private Bitmaptic() {
    }

    /** For size 512, a 2048 x 1024 bitmap becomes 512 x 256. */
    public static Bitmap scaleToSizeKeepingAspectRatio(Bitmap bitmap, float size, boolean filter) {
        float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
