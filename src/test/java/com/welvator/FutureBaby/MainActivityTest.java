/*
 * Robolectric tests for the home screen: a three-page carousel with arrows and dots, feature cards
 * that may show an interstitial first, the purchase and settings icons, and banners that depend on
 * the stored purchase flag. turn taps an arrow and lets the page scroll settle; assertPage checks
 * the page index, which arrows are visible and which dot is dark. opened reads the class of the
 * next started activity.
 */
package com.welvator.FutureBaby;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    private void turn(View arrow) {
        arrow.performClick();
        // One second of idle time lets the ViewPager finish scrolling before the page is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void assertPage(int page) {
        assertEquals(page, main.viewPagerMain.getCurrentItem());
        // The previous arrow hides on page 0 and the next arrow on page 2.
        assertEquals(page == 0 ? View.GONE : View.VISIBLE, main.previous.getVisibility());
        assertEquals(page == 2 ? View.GONE : View.VISIBLE, main.next.getVisibility());
        View[] dots = {main.bottom1, main.bottom2, main.bottom3};
        for (int i = 0; i < 3; i++) {
            // Only the current page's dot is black; for page 1 the dots are white, black, white.
            assertEquals(i == page ? R.drawable.bottom_item_bg_black : R.drawable.bottom_item_bg_white,
                    shadowOf(dots[i].getBackground()).getCreatedFromResId());
        }
    }

    private String opened() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void carouselHasThreePagesThatArrowsAndDotsFollow() {
        main = TestSupport.show(MainActivity.class);
        // Tapping next on the last page leaves it there.
        assertEquals(3, main.viewPagerMain.getAdapter().getItemCount());
        assertPage(0);
        turn(main.next);
        assertPage(1);
        turn(main.next);
        assertPage(2);
        turn(main.next);
        assertPage(2);
        turn(main.previous);
        assertPage(1);
    }

    @Test
    public void firstTapOpensAFeatureLaterTapsTryAnInterstitialFirst() {
        main = TestSupport.show(MainActivity.class);
        // The first feature tap opens its screen at once.
        main.findViewById(R.id.parentFBF).performClick();
        assertEquals(CheckFutureBaby.class.getName(), opened());

        turn(main.next);
        // A later tap shows the loader and starts nothing until the looper runs; then the loader
        // closes and the feature opens.
        main.findViewById(R.id.parentLPF).performClick();
        assertTrue(main.mLoader.isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());
        shadowOf(getMainLooper()).idle();
        assertFalse(main.mLoader.isShowing());
        assertEquals(LikeParents.class.getName(), opened());

        // After purchase the tap opens directly and no new loader replaces the old one.
        PreferenceManager.putBoolean("purchased", true);
        Loader adLoader = main.mLoader;
        turn(main.next);
        main.findViewById(R.id.parentBNF).performClick();
        assertEquals(BabyName.class.getName(), opened());
        assertEquals(adLoader, main.mLoader);
    }

    @Test
    public void purchaseAndSettingsIconsOpenTheirScreens() {
        main = TestSupport.show(MainActivity.class);
        main.purchase.performClick();
        assertEquals(PurchaseScreen.class.getName(), opened());
        main.settings.performClick();
        assertEquals(Settings.class.getName(), opened());
    }

    @Test
    public void bannersFailUnpaidAndGoOnceThePurchaseIsStored() {
        // Screens, their banner container ids and their ad view ids are matched by index.
        Class<?>[] screens = {MainActivity.class, CheckFutureBaby.class, LikeParents.class};
        int[][] banners = {{R.id.bannerLLMain, R.id.adViewMain}, {R.id.bannerLLCFB, R.id.adViewCFB}, {R.id.bannerLLLP, R.id.adViewLP}};
        ActivityController<?>[] running = new ActivityController<?>[3];
        for (int i = 0; i < 3; i++) {
            running[i] = Robolectric.buildActivity(screens[i].asSubclass(Activity.class)).setup();
            shadowOf(getMainLooper()).idle();
            // Unpaid, the ad view is hidden after its load fails.
            assertEquals(View.GONE, ((Activity) running[i].get()).findViewById(banners[i][1]).getVisibility());
        }

        PreferenceManager.putBoolean("purchased", true);
        for (int i = 0; i < 3; i++) {
            // Pausing and resuming makes each screen read the new purchase flag and hide its whole
            // banner container.
            running[i].pause().resume();
            assertEquals(View.GONE, ((Activity) running[i].get()).findViewById(banners[i][0]).getVisibility());
        }
        // The purchase icon and the premium lock also hide.
        assertEquals(View.GONE, ((MainActivity) running[0].get()).purchase.getVisibility());
        assertEquals(View.GONE, ((CheckFutureBaby) running[1].get()).lock.getVisibility());

        // A newly created main screen hides the banner from the start.
        main = TestSupport.show(MainActivity.class);
        assertEquals(View.GONE, main.bannerLayout.getVisibility());
    }
}
