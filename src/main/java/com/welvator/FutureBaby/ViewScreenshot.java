/*
 * Copies the on-screen pixels of one view from its activity's window into a new bitmap using
 * PixelCopy. The copy runs asynchronously, and the result comes back through the PostTake callback
 * as either the bitmap or an error code.
 */
package com.welvator.FutureBaby;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.view.PixelCopy;
import android.view.View;

import androidx.annotation.NonNull;

public class ViewScreenshot {

    public void take(
            @NonNull View toTake,
            @NonNull Activity activity,
            final @NonNull PostTake callback) {
        if (callback == null) {
            throw new IllegalArgumentException("Screenshot request without a callback");
        }
        // Sized to the view's current width and height; createBitmap throws if either is zero, and
        // this happens before the try block.
        final Bitmap bitmap = Bitmap.createBitmap(
                toTake.getWidth(), toTake.getHeight(), Bitmap.Config.ARGB_8888);
        int[] location = new int[2];
        toTake.getLocationInWindow(location);
        // Window coordinates of the view; for a view at (0, 200) that is 1080 by 600, the rect is
        // (0, 200, 1080, 800).
        Rect rect = new Rect(
                location[0],
                location[1],
                location[0] + toTake.getWidth(),
                location[1] + toTake.getHeight());
        PixelCopy.OnPixelCopyFinishedListener listener =
                new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        if (copyResult == PixelCopy.SUCCESS) {
                            callback.onSuccess(bitmap);
                        } else {
                            callback.onFailure(copyResult);
                        }
                    }
                };

        try {
            // The handler is bound to the calling thread's looper, so the listener runs on that
            // thread.
            PixelCopy.request(activity.getWindow(), rect, bitmap, listener,new Handler());
        }catch (IllegalArgumentException e){
            e.printStackTrace();
            callback.onFailure(PixelCopy.ERROR_UNKNOWN);
        }
    }

    /**
     * Each take that reaches the copy request ends in one call to onSuccess or one call to
     * onFailure.
     */
    public interface PostTake {
        void onSuccess(Bitmap bitmap);

        void onFailure(int error);
    }
}
