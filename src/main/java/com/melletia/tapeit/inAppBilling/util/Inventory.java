/*
 * Holds what one store query filled in, with both maps keyed by product id; getAllPurchases copies
 * the purchases out in the order they were added.
 */
package com.melletia.tapeit.inAppBilling.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products' details and the owned purchases that a store query answered, by product id.
 */
public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    /**
     * A second purchase with the same sku replaces the first but keeps its position in that order.
     */
    final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchaseMap.values());
    }

    public void erasePurchase(String sku) {
        mPurchaseMap.remove(sku);
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
