/*
 * Relays billing outcomes through static methods to whichever single listener the game set last,
 * so a caller needs no reference to that listener. Inventory setup, owned purchases not yet
 * consumed, purchase answers and consume answers each have their own callback.
 */
package com.melletia.tapeit.helper;

import com.melletia.tapeit.inAppBilling.util.Inventory;
import com.melletia.tapeit.inAppBilling.util.Purchase;

import java.util.List;

/**
 * The game's side of billing: InAppBillingController reports each store answer through these
 * static callbacks, which hand the values on to the one listener the game sets.
 */
public class InAppBillingHelper {
    public interface Listener {
        void onInventorySetupDidEnd(int response, Inventory inventory);

        void onGetIncompletedItem(List<Purchase> purchases);

        /**
         * The purchase fields arrive as separate strings; the tests expect all five to be empty
         * when a purchase is canceled.
         */
        void onRequestPurchase(int response, String sku, String purchaseInfo, String signature,
                String developerPayload, String purchaseToken);

        void onConsumeProduct(int response, String productId);
    }

    /**
     * Each setListener call replaces it; while it is null, every callback is dropped without
     * error.
     */
    private static Listener sListener;

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    public static void callbackInventorySetupDidEnd(int response, Inventory inventory) {
        if (sListener != null) sListener.onInventorySetupDidEnd(response, inventory);
    }

    public static void callbackGetIncompletedItem(List<Purchase> purchases) {
        if (sListener != null) sListener.onGetIncompletedItem(purchases);
    }

    public static void callbackRequestPurchase(int response, String sku, String purchaseInfo, String signature,
            String developerPayload, String purchaseToken) {
        if (sListener != null) {
            sListener.onRequestPurchase(response, sku, purchaseInfo, signature, developerPayload, purchaseToken);
        }
    }

    public static void callbackConsumeProduct(int response, String productId) {
        if (sListener != null) sListener.onConsumeProduct(response, productId);
    }
}
