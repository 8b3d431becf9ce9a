package com.welvator.FutureBaby;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        PreferenceManager.putBoolean("nextTime", true);
    }

    private Splash launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(Splash.class, launcher).setup().get();
    }

    @Test
    public void launcherChecksPurchasesUnpaidThenOpensHome() throws Exception {
        Splash splash = launch();
        assertFalse(PreferenceManager.getBoolean("nextTime"));
        TestSupport.waitFor(() -> splash.loaderImg.getDrawable() instanceof GifDrawable);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(Splash.isAllPurchaseDetailsGet);
        assertEquals("$9.99", Splash.inAppCurrency);
        assertEquals("9.99", Splash.inAppSKUPrice);
        assertEquals("$2.99", Splash.subscribeWeeklyCurrency);
        assertEquals("3", Splash.weeklyTrialPeriod);
        // purchased must be written, not merely absent: contains checks that the key exists, and
        // getBoolean then checks that its value is false.
        assertTrue(app.getSharedPreferences(Constants.SharedPref_Name, Context.MODE_PRIVATE).contains("purchased"));
        assertFalse(PreferenceManager.getBoolean("purchased"));
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = TestSupport.show(MainActivity.class, home);
        assertEquals(3, main.viewPagerMain.getAdapter().getItemCount());
        assertEquals("unpaid: the banner stays", View.VISIBLE, main.bannerLayout.getVisibility());
    }

    @Test
    public void offlineGoesHomeWithoutBilling() {
        // With a null active network, the assertions below expect Splash to skip billing, so the
        // purchase statics keep the values resetApp gave them.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Splash splash = launch();

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(Splash.isAllPurchaseDetailsGet);
        assertEquals("", Splash.inAppCurrency);
    }
}
