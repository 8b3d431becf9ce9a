/*
 * Robolectric tests for the parent-resemblance flow. The input screen is driven through
 * TestSupport photo picks until father, mother and baby bitmaps are all set, after which a timed
 * loader leads to the result screen. The result test seeds the three static bitmaps directly, then
 * checks the pictures, the two seek bars whose values add up to 100, and that leaving clears the
 * statics.
 */
package com.welvator.FutureBaby;

import static android.os.Looper.getMainLooper;
import static com.welvator.FutureBaby.TestSupport.SKIN_DAD;
import static com.welvator.FutureBaby.TestSupport.SKIN_MOM;
import static com.welvator.FutureBaby.TestSupport.photo;
import static com.welvator.FutureBaby.TestSupport.pick;
import static com.welvator.FutureBaby.TestSupport.shown;
import static com.welvator.FutureBaby.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LikeParentsTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void threeFacesOpenTheResemblanceAfterTheLoader() throws Exception {
        LikeParents screen = TestSupport.show(LikeParents.class);
        // A baby photo without a face is refused with its own toast.
        pick(screen, screen.babyLayout, photo("none"));
        TestSupport.waitForToast("Baby's photo have no face.Please select other photo");
        pick(screen, screen.dadLayout, photo("dad", SKIN_DAD));
        waitFor(() -> LikeParents.fatherBM != null);
        pick(screen, screen.momLayout, photo("mom", SKIN_MOM));
        waitFor(() -> LikeParents.motherBM != null);
        // Two photos are not enough to start the loader.
        assertEquals(View.GONE, screen.loaderImg.getVisibility());
        // The baby reuses mom's skin tone so one face is found.
        pick(screen, screen.babyLayout, photo("baby", SKIN_MOM));
        waitFor(() -> LikeParents.babyBM != null);

        assertSame(LikeParents.babyBM, shown(screen.baby));
        // Once the third bitmap is set the loader shows; ten idle seconds cover its delay before
        // the result opens.
        assertEquals(View.VISIBLE, screen.loaderImg.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(LikeParentResult.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPickWithoutAPictureClosesTheLoader() throws Exception {
        LikeParents screen = TestSupport.show(LikeParents.class);
        TestSupport.assertPicksWithoutAPictureCloseTheLoader(screen, screen.dadLayout);
        assertNull(LikeParents.fatherBM);
    }

    /** Drags the bar to its far end from where it stands. */
    private static void drag(SeekBar bar) {
        // Down and up at the same point form a tap at one end of the bar.
        long now = SystemClock.uptimeMillis();
        // Below 50 it taps near the right edge, otherwise near the left; for progress 30 the tap
        // lands at width - 1.
        float x = bar.getProgress() < 50 ? bar.getWidth() - 1 : 1;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    @Test
    public void resemblanceShowsThePhotosAndShareThatSumTo100() {
        // Seeded bitmaps stand in for picked photos, so no detection runs.
        LikeParents.fatherBM = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        LikeParents.motherBM = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        LikeParents.babyBM = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        LikeParentResult result = TestSupport.show(LikeParentResult.class);

        assertSame(LikeParents.fatherBM, shown(result.father));
        assertSame(LikeParents.motherBM, shown(result.mother));
        assertSame(LikeParents.babyBM, shown(result.baby));
        int dad = result.fatherSeek.getProgress();
        // The father and mother shares are complementary, for example 62 and 38.
        assertEquals(100, dad + result.motherSeek.getProgress());
        // Each thumb is drawn from a bitmap of non-zero width.
        assertTrue(((BitmapDrawable) result.fatherSeek.getThumb()).getBitmap().getWidth() > 0);
        assertTrue(((BitmapDrawable) result.motherSeek.getThumb()).getBitmap().getWidth() > 0);
        // A tap at the far end must not move the bar, so the share cannot be changed by touch.
        drag(result.fatherSeek);
        assertEquals(dad, result.fatherSeek.getProgress());

        // Back clears all three static bitmaps.
        result.onBackPressed();
        assertNull(LikeParents.fatherBM);
        assertNull(LikeParents.motherBM);
        assertNull(LikeParents.babyBM);
    }
}
