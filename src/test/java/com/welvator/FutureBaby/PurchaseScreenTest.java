/*
 * Robolectric tests for the purchase screen, backed by the anjlab billing library. One test reads
 * the prices the test billing setup reports and taps the purchase rows, which leave the user
 * unpaid, then opens terms and privacy and closes the screen. Another releases billing first to
 * reach the unavailable path. A third feeds a successful PurchaseData straight into
 * onProductPurchased to check that it stores the purchased flag and finishes the screen.
 */
package com.welvator.FutureBaby;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.anjlab.android.iab.v3.PurchaseData;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.PurchaseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseScreenTest {

    private PurchaseScreen screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        screen = TestSupport.show(PurchaseScreen.class);
    }

    private String opened() {
        return shadowOf(screen).getNextStartedActivity().getDataString();
    }

    @Test
    public void showsBillingPricesAndPurchasesLeaveTheUserUnpaid() {
        // Prices are the billing library's text for the lifetime and weekly products, shown with
        // the period appended.
        assertEquals("$9.99 / Lifetime", screen.lifetimePrice.getText().toString());
        assertEquals("$2.99 / Week", screen.weeklyPrice.getText().toString());
        assertFalse(screen.mLoader.isShowing());

        // Tapping the rows alone does not set purchased or close the screen.
        screen.lifetimeParent.performClick();
        screen.weeklyParent.performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(PreferenceManager.getBoolean("purchased"));
        assertFalse(screen.isFinishing());

        // Terms and privacy open the URLs kept in Constants.
        screen.terms.performClick();
        assertEquals(Constants.TERMS_CONDITIONS, opened());
        screen.privacy.performClick();
        assertEquals(Constants.PRIVACY_POLICY, opened());
        screen.close.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void purchaseIsNotAvailableWithoutBilling() {
        // With billing released, a purchase tap toasts and closes the screen.
        screen.billingProcessor.release();
        screen.weeklyParent.performClick();
        assertEquals("Purchase not available", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSuccessfulPurchaseIsStored() {
        // A purchase record with the app's SKU in the successful state.
        PurchaseData paid = new PurchaseData();
        paid.productId = Constants.SKU;
        paid.purchaseState = PurchaseState.PurchasedSuccessfully;
        screen.onProductPurchased(Constants.SKU, new PurchaseInfo(paid));
        assertTrue(PreferenceManager.getBoolean("purchased"));
        assertTrue(screen.isFinishing());
    }
}
