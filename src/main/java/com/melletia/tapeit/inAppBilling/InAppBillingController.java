/*
 * Runs Google Play in-app billing through IabHelper and hands each result to the static
 * InAppBillingHelper callbacks. onCreate must run first: it creates the helper and starts its
 * asynchronous setup. setupInventory then fetches product details into the cached mInventory, and
 * the price, title, availability and incomplete-purchase getters read that cache without waiting.
 * requestPurchase starts the purchase flow under RC_REQUEST, and its result comes back only when
 * the activity forwards onActivityResult. consumeProduct removes the consumed item from the cache,
 * and onDestroy disposes the helper.
 */
package com.melletia.tapeit.inAppBilling;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.melletia.tapeit.helper.InAppBillingHelper;
import com.melletia.tapeit.inAppBilling.util.IabHelper;
import com.melletia.tapeit.inAppBilling.util.IabResult;
import com.melletia.tapeit.inAppBilling.util.Inventory;
import com.melletia.tapeit.inAppBilling.util.Purchase;
import com.melletia.tapeit.inAppBilling.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingController {
    /**
     * Request code for the purchase flow; isMyRequestCode compares against it so the activity can
     * route results here.
     */
    static final int RC_REQUEST = 10001;
    IabHelper mHelper;
    Handler mhandler;
    /**
     * Cached product details and owned purchases. The constructor starts it empty, and a
     * successful setupInventory query replaces it.
     */
    Inventory mInventory;
    
    private final Activity mActivity;
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            // A failed query keeps whatever was cached before, making an empty Inventory only if
            // none exists, so the callback always gets an object.
            if (result.isFailure()) {
                
                if (mInventory == null) {
                    mInventory = new Inventory();
                }                
            }
            else {
                mInventory = inventory;
            }
            
            // The raw response code is forwarded in both cases, so the caller decides how to treat
            // a failure.
            InAppBillingHelper.callbackInventorySetupDidEnd(result.getResponse(),mInventory);
        }
    };
    
    IabHelper.QueryInventoryFinishedListener mPurchseInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
            // A null inventory is turned into an empty list, so the callback always gets a list.
            if (inventory == null) {
                InAppBillingHelper.callbackGetIncompletedItem(new ArrayList<Purchase>());
            }
            else{
                // This result is not stored in mInventory, so the index-based getters still read
                // the cache from setupInventory.
                InAppBillingHelper.callbackGetIncompletedItem(inventory.getAllPurchases());
            }
        }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
            // Without a Purchase, empty strings are passed for every field so the callback keeps
            // one signature; the response code tells the outcome.
            if (purchase != null) {
                String sku = purchase.getSku();
                String purchaseInfo = purchase.getOriginalJson();
                String signature = purchase.getSignature();
                String developerPayload = purchase.getDeveloperPayload();
                String purchaseToken = purchase.getToken();
                
                InAppBillingHelper.callbackRequestPurchase(result.getResponse(), sku, purchaseInfo, signature, developerPayload, purchaseToken);
            }
            else {
                InAppBillingHelper.callbackRequestPurchase(result.getResponse(), "", "", "", "", "");
            }
        }
    };
    
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            String productId = purchase.getSku();

            // The SKU is erased from the cache before the callback, whatever the result, so code
            // reacting to the callback already sees one fewer incomplete item.
            mInventory.erasePurchase(productId);
            InAppBillingHelper.callbackConsumeProduct(result.getResponse(), productId);
        }
    };
    
    /**
     * Only stores the activity and handler; no IabHelper exists until onCreate, and the methods
     * that use it need that call first.
     */
    public InAppBillingController(Activity activity,Handler handler) {
    	mActivity = activity;
        mhandler = handler;
        
        mInventory = new Inventory();
    }
    
    public void consumeProduct(String productId, String purchaseToken) {
        mHelper.consumeAsync(productId, purchaseToken, mConsumeFinishedListener);
    }
    
    public String getInCompletePurchaseItemPayload(int index) {
        
        // Indices follow getAllPurchases order: with two cached purchases, 0 and 1 return data and
        // 2 returns an empty string. The sibling getters below work the same way.
        List<Purchase> purchases = mInventory.getAllPurchases();
        
        if (purchases.size() > index) {
            Purchase purchase = purchases.get(index);
            return purchase.getDeveloperPayload();
        }
        
        return "";
    }
    
    public String getInCompletePurchaseItemProductId(int index) {
        List<Purchase> purchases = mInventory.getAllPurchases();
        
        if (purchases.size() > index) {
            Purchase purchase = purchases.get(index);
            return purchase.getSku();
        }
        
        return "";
    }
    
    public String getInCompletePurchaseItemPurchaseInfo(int index) {
        List<Purchase> purchases = mInventory.getAllPurchases();
        
        if (purchases.size() > index) {
            Purchase purchase = purchases.get(index);
            return purchase.getOriginalJson();
        }
        
        return "";
    }
    
    public String getInCompletePurchaseItemPurchaseToken(int index) {
        List<Purchase> purchases = mInventory.getAllPurchases();
        
        if (purchases.size() > index) {
            Purchase purchase = purchases.get(index);
            return purchase.getToken();
        }
        
        return "";
    }
    
    public String getInCompletePurchaseItemSignature(int index) {
        List<Purchase> purchases = mInventory.getAllPurchases();
        
        if (purchases.size() > index) {
            Purchase purchase = purchases.get(index);
            return purchase.getSignature();
        }
        
        return "";
    }
    
    public int getNumberOfIncompletePurchaseItem() {
        // Counts only the cached purchases; nothing here refreshes them from the store.
        List<Purchase> purchases = mInventory.getAllPurchases();
        
        return purchases.size();
    }
    
    public String getProductPrice(String productId) {
        // Returns an empty string when the SKU is not in the cached details, for example before
        // setupInventory has finished.
        SkuDetails productDetail = mInventory.getSkuDetails(productId);
        
        String price = "";
        if (productDetail != null) {
            price = productDetail.getPrice();
        }
        
        return price;
    }
    
    public String getProductPriceAmountMicros(String productId){
        SkuDetails productDetail = mInventory.getSkuDetails(productId);
        
        String price = "";
        if (productDetail != null) {
            // One currency unit is a million micros, so a price of 0.99 is returned as "990000".
            price = Long.toString(productDetail.getPriceAmountMicros());
        }        
        
        return price;
    }
    
    public String getProductPriceCurrencyCode(String productId) {
        SkuDetails productDetail = mInventory.getSkuDetails(productId);
        
        String currencyCode = "";
        if (productDetail != null) {
            currencyCode = productDetail.getPriceCurrencyCode();
        }        
        
        return currencyCode;
    }
    
    public String getProductTitle(String productId) {
        SkuDetails productDetail = mInventory.getSkuDetails(productId);
        
        String title = "";
        if (productDetail != null) {
            title = productDetail.getTitle();
        }        
        
        return title;
    }
    
    public boolean isInAppStoreGooglePlayV3Available() {
        // Reports whether IabHelper has finished setup, since the setup listener in onCreate
        // passes nothing on.
        return mHelper.isSetupDone();
    }
    
    public boolean isIncompletePurchaseItemExist() {
        List<Purchase> purchases = mInventory.getAllPurchases();
        
        return purchases.size() > 0;
    }
    
    public boolean isMyRequestCode(int requestCode) {
        if (RC_REQUEST == requestCode) {
            return true;
        }
        
        return false;
    }
    
    public boolean isProductAvailable(String productId){
        
        SkuDetails productDetail = mInventory.getSkuDetails(productId);
        
        if (productDetail != null) {
            return true;
        }
        return false;
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    public void onCreate() {
        // The handler goes to IabHelper together with the activity used for the purchase flow.
        mHelper= new IabHelper(mActivity,mhandler);
        
        // Debug logging stays off.
        mHelper.enableDebugLogging(false);
        
        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // A failed setup is not reported here; callers check
                // isInAppStoreGooglePlayV3Available instead.
                if (!result.isSuccess()) {
                    return;
                }
            }
        });
    }
    
    public void onDestroy() {
        // Nulling after dispose makes a second onDestroy do nothing; the other helper-based
        // methods then need onCreate again.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }
    
    public void requestIncompletePurchaseItem(int index) {
        
        // The result goes to mPurchseInventoryListener, which reports every purchase without
        // updating the cache.
        mHelper.queryInventoryAsync(true, null, mPurchseInventoryListener);
    }
    
    public void requestPurchase(String productId, String productUUID) {
        // The outcome reaches mPurchaseFinishedListener only after onActivityResult is forwarded
        // with RC_REQUEST.
        mHelper.launchPurchaseFlow(mActivity, productId, RC_REQUEST, productUUID, mPurchaseFinishedListener);
    }
    
    public void setupInventory(List<String> productIds) {

        // On success the result replaces mInventory through mGotInventoryListener, which the
        // product getters then read.
        mHelper.queryInventoryAsync(productIds, mGotInventoryListener);
    }
}
