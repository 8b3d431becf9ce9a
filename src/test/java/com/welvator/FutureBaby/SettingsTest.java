/*
 * Taps each row of the Settings screen under Robolectric and checks the intent it starts. setUp
 * resets the app's shared state and shows a fresh Settings. tap clicks a row and pops the next
 * started activity, so successive calls read the recorded intents in order. The fallback test
 * registers a browser only for the web store link and turns on activity checking. Starting an
 * intent that nothing resolves then fails, so the rate row must send the web link instead.
 */
package com.welvator.FutureBaby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Settings settings;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        settings = TestSupport.show(Settings.class);
    }

    private Intent tap(TextView row) {
        row.performClick();
        // Returns null if the click started nothing.
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void eachRowSendsItsIntent() {
        // Share opens a chooser, so the ACTION_SEND intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent chooser = tap(settings.share);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Constants.SHARE_LINK + "com.welvator.FutureBaby", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Constants.RATE_TRY + "com.welvator.FutureBaby", tap(settings.rate).getDataString());
        Intent mail = tap(settings.contact);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + Constants.CONTACT_EMAIL, mail.getDataString());
        assertEquals(Constants.PRIVACY_POLICY, tap(settings.privacy).getDataString());
        assertEquals(Constants.TERMS_CONDITIONS, tap(settings.terms).getDataString());
    }

    @Test
    public void rateFallsBackToTheWebStoreWithoutAMarketApp() {
        String web = Constants.RATE_CATCH + "com.welvator.FutureBaby";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertEquals(web, tap(settings.rate).getDataString());
    }
}
