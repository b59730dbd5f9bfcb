/*
 * Drives billing end to end through a real AppActivity, with this test acting as the game's
 * listener: each callback is recorded as a short string such as "purchase 0", which awaitCallback
 * waits for and then clears. Store calls answer on their own threads and deliver through the main
 * looper, so the checks poll with awaitTrue. startWithStore makes the bind intent resolve and bind
 * to mStore before starting the activity; start alone leaves no store to find.
 */
package com.melletia.tapeit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStoreStandIn;
import com.melletia.tapeit.helper.InAppBillingHelper;
import com.melletia.tapeit.inAppBilling.InAppBillingController;
import com.melletia.tapeit.inAppBilling.util.Inventory;
import com.melletia.tapeit.inAppBilling.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** The billing jobs, from the controller a started AppActivity made to the game's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest implements InAppBillingHelper.Listener {
    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final PlayStoreStandIn mStore = new PlayStoreStandIn(mApplication);
    private ActivityController<AppActivity> mStarted;
    private InAppBillingController mController;
    private String mCallback;
    private List<Purchase> mIncomplete;
    private String[] mPurchase;

    /** Registers the stand-in store as the service behind the bind intent, then starts the game. */
    private void startWithStore() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = "com.android.vending";
        resolved.serviceInfo.name = PlayStoreStandIn.class.getName();
        // Both registrations are needed, because IabHelper first asks queryIntentServices and
        // binds only if that finds something.
        shadowOf(mApplication.getPackageManager()).addResolveInfoForIntent(bind, resolved);
        shadowOf(mApplication).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", PlayStoreStandIn.class.getName()), mStore);
        mStore.addProduct("char_01", "Hero", "$1.99", 1990000, "USD");
        start();
        // Returns only once the controller reports the store available, so each test begins after
        // setup.
        awaitTrue(() -> mController.isInAppStoreGooglePlayV3Available());
    }

    private void start() {
        // Set before the activity is built, so callbacks from its setup are already recorded.
        InAppBillingHelper.setListener(this);
        mStarted = Robolectric.buildActivity(AppActivity.class).setup();
        mController = AppActivity.getInAppBillingController();
    }

    /** Lets the store's threads answer and the main looper deliver, until the condition holds. */
    static void awaitTrue(BooleanSupplier condition) {
        // At most 500 rounds of idling the main looper and sleeping 10 ms, about five seconds,
        // before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            LockSupport.parkNanos(10_000_000);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String awaitCallback() {
        awaitTrue(() -> mCallback != null);
        String callback = mCallback;
        // Cleared so the next wait needs a fresh callback.
        mCallback = null;
        return callback;
    }

    private String buy(String sku, String payload) {
        mController.requestPurchase(sku, payload);
        Activity activity = mStarted.get();
        // Either the purchase is answered without a screen, or a screen was started and must be
        // answered by hand.
        awaitTrue(() -> mCallback != null || shadowOf(activity).peekNextStartedActivity() != null);
        if (mCallback == null) {
            shadowOf(activity).getNextStartedActivity();
            // The answer goes back through the activity with the screen's request code, so
            // AppActivity routes it to the controller.
            shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                    Activity.RESULT_OK, mStore.answerPurchaseScreen());
        }
        return awaitCallback();
    }

    @Test
    public void setupWithoutStoreFails() {
        start();
        mController.setupInventory(Arrays.asList("char_01"));
        // With no resolvable service, setup answers 3, billing unavailable.
        assertEquals("inventory 3", awaitCallback());
        assertFalse(mController.isInAppStoreGooglePlayV3Available());
    }

    @Test
    public void inventoryServesKnownProducts() {
        startWithStore();
        mController.setupInventory(Arrays.asList("char_01", "char_99"));
        assertEquals("inventory 0", awaitCallback());
        // Details come from the product added in startWithStore; char_99 was never added, so it is
        // unavailable and has an empty price.
        assertEquals("$1.99", mController.getProductPrice("char_01"));
        assertEquals("1990000", mController.getProductPriceAmountMicros("char_01"));
        assertEquals("USD", mController.getProductPriceCurrencyCode("char_01"));
        assertEquals("Hero", mController.getProductTitle("char_01"));
        assertTrue(mController.isProductAvailable("char_01"));
        assertFalse(mController.isProductAvailable("char_99"));
        assertEquals("", mController.getProductPrice("char_99"));
    }

    @Test
    public void purchaseIsCanceledUnlessPaidThenOwnedUntilConsumed() {
        startWithStore();
        // Before setPaying(true), the screen answers 1, user canceled, and every purchase field is
        // expected to be empty.
        assertEquals("purchase 1", buy("char_01", "payload-1"));
        assertEquals(Arrays.asList("", "", "", "", ""), Arrays.asList(mPurchase));
        mStore.setPaying(true);
        assertEquals("purchase 0", buy("char_01", "payload-1"));
        assertEquals("char_01", mPurchase[0]);
        assertEquals("payload-1", mPurchase[3]);
        String token = mPurchase[4];
        assertFalse(token.isEmpty());
        // A second buy of the still-owned product is expected to answer 7.
        assertEquals("purchase 7", buy("char_01", "payload-2"));

        mController.requestIncompletePurchaseItem(0);
        assertEquals("incomplete 1", awaitCallback());
        assertEquals(token, mIncomplete.get(0).getToken());
        // The incomplete-item getters read a fresh inventory; index 1 is out of range and gives an
        // empty product id.
        mController.setupInventory(Arrays.asList("char_01"));
        awaitCallback();
        assertTrue(mController.isIncompletePurchaseItemExist());
        assertEquals(1, mController.getNumberOfIncompletePurchaseItem());
        assertEquals("char_01", mController.getInCompletePurchaseItemProductId(0));
        assertEquals(token, mController.getInCompletePurchaseItemPurchaseToken(0));
        assertEquals("", mController.getInCompletePurchaseItemProductId(1));

        // A wrong token fails with 8 but still names the product, since consumeAsync builds its
        // Purchase from the arguments.
        mController.consumeProduct("char_01", "not-a-token");
        assertEquals("consume 8 char_01", awaitCallback());
        mController.consumeProduct("char_01", token);
        assertEquals("consume 0 char_01", awaitCallback());
        // After a successful consume nothing is owned, so the incomplete list comes back empty.
        assertFalse(mController.isIncompletePurchaseItemExist());
        mController.requestIncompletePurchaseItem(0);
        assertEquals("incomplete 0", awaitCallback());

        // Destroying the activity must unbind the one connection that setup made.
        mStarted.pause().stop().destroy();
        assertEquals(1, shadowOf(mApplication).getUnboundServiceConnections().size());
    }

    @Override
    public void onInventorySetupDidEnd(int response, Inventory inventory) {
        mCallback = "inventory " + response;
    }

    @Override
    public void onGetIncompletedItem(List<Purchase> purchases) {
        mIncomplete = purchases;
        mCallback = "incomplete " + purchases.size();
    }

    @Override
    public void onRequestPurchase(int response, String sku, String purchaseInfo, String signature,
            String developerPayload, String purchaseToken) {
        // Kept in callback order (sku, purchase JSON, signature, payload, token); the tests index
        // into this array.
        mPurchase = new String[] {sku, purchaseInfo, signature, developerPayload, purchaseToken};
        mCallback = "purchase " + response;
    }

    @Override
    public void onConsumeProduct(int response, String productId) {
        mCallback = "consume " + response + " " + productId;
    }
}
