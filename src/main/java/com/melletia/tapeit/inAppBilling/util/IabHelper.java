/*
 * Talks to the Play Store's bound billing service. startSetup binds the service and checks "inapp"
 * support; queryInventoryAsync, launchPurchaseFlow and consumeAsync each run one store call
 * through callStore on a new thread and post an IabResult back through the Handler. mService is
 * the shared state: it is set only after a successful check, cleared by disconnect or dispose, and
 * read when each call starts, so calls made before setup finishes answer 3. A purchase takes two
 * steps: launchPurchaseFlow records the request code and listener, and handleActivityResult
 * reports once and clears the listener.
 */
package com.melletia.tapeit.inAppBilling.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Speaks Google Play's in-app billing API version 3 for one-time products; every listener is
 * called through the Handler given here.
 */
public class IabHelper {
    /**
     * Only these codes are produced or tested here; any other code from the store passes through
     * unchanged.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * One blocking call on the bound service that returns a response code; callStore turns either
     * exception into 6.
     */
    private interface StoreCall {
        int call(IInAppBillingService service) throws RemoteException, JSONException;
    }

    private interface Delivery {
        void deliver(IabResult result);
    }

    final Context mContext;
    final Handler mHandler;
    boolean mDebugLog;
    /** Set once setup has found the store supporting "inapp"; null after dispose. */
    volatile IInAppBillingService mService;
    ServiceConnection mServiceConn;
    /**
     * State of the purchase flow in progress, which handleActivityResult matches and clears.
     */
    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Activity activity, Handler handler) {
        mContext = activity.getApplicationContext();
        mHandler = handler;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean isSetupDone() {
        return mService != null;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        bind.setPackage("com.android.vending");
        if (mContext.getPackageManager().queryIntentServices(bind, 0).isEmpty()) {
            // No store on this device: the call below fails with billing unavailable.
            callStore(null, null, listener::onIabSetupFinished);
            // mServiceConn stays null on this path, so dispose has nothing to unbind.
            return;
        }
        mServiceConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                final IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                // The support check runs off the main thread like any store call, and the service
                // is kept only once the check answers success.
                callStore(service, s -> s.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP),
                        result -> {
                            // mServiceConn is null once dispose has run, so a check that answers
                            // afterwards does not restore the service; the listener still hears
                            // the result.
                            if (result.isSuccess() && mServiceConn != null) {
                                mService = service;
                            }
                            listener.onIabSetupFinished(result);
                        });
            }

            public void onServiceDisconnected(ComponentName name) {
                // Later calls then answer 3 until the service connects again and passes the check;
                // mServiceConn is kept so dispose can still unbind.
                mService = null;
            }
        };
        mContext.bindService(bind, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // With no listener, handleActivityResult returns false for a purchase screen that answers
        // after dispose.
        mPurchaseListener = null;
    }

    public void queryInventoryAsync(List<String> moreSkus, QueryInventoryFinishedListener listener) {
        // Always asks for product details too; a null or empty moreSkus means only purchases are
        // read.
        queryInventoryAsync(true, moreSkus, listener);
    }

    /** Owned purchases and, with querySkuDetails, the details of moreSkus; no inventory on failure. */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        callStore(mService, service -> {
            int response = queryPurchases(service, inventory);
            // Details are asked for only after purchases answered 0. For example, if purchases
            // answer 6, the call ends with 6 and the listener gets a null inventory.
            return response == BILLING_RESPONSE_RESULT_OK && querySkuDetails
                    ? querySkuDetails(service, inventory, moreSkus) : response;
        }, result -> listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null));
    }

    /** Starts the store's purchase screen for result; handleActivityResult reports its answer. */
    public void launchPurchaseFlow(final Activity activity, final String sku, final int requestCode,
            final String developerPayload, final OnIabPurchaseFinishedListener listener) {
        // A one-element array lets the call's thread hand the PendingIntent to the delivery, which
        // runs on the Handler's thread.
        final PendingIntent[] buyIntent = new PendingIntent[1];
        callStore(mService, service -> {
            Bundle answer = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP,
                    developerPayload);
            buyIntent[0] = answer.getParcelable("BUY_INTENT");
            return responseCode(answer);
        }, result -> {
            if (result.isSuccess()) {
                try {
                    activity.startIntentSenderForResult(buyIntent[0].getIntentSender(), requestCode, new Intent(),
                            0, 0, 0);
                    // Recorded only once the screen has started; a screen that fails to start
                    // reports straight to this listener as error 6 instead.
                    mRequestCode = requestCode;
                    mPurchaseListener = listener;
                    return;
                } catch (IntentSender.SendIntentException e) {
                    result = new IabResult(BILLING_RESPONSE_RESULT_ERROR);
                }
            }
            listener.onIabPurchaseFinished(result, null);
        });
    }

    /** Reports the purchase screen's answer to the flow's listener; false for any other result. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        final OnIabPurchaseFinishedListener listener = mPurchaseListener;
        if (requestCode != mRequestCode || listener == null) {
            return false;
        }
        mPurchaseListener = null;
        // Any result other than RESULT_OK counts as 1, user canceled. With RESULT_OK the code
        // comes from the extras, and no extras or no RESPONSE_CODE means 0.
        int response = resultCode != Activity.RESULT_OK ? BILLING_RESPONSE_RESULT_USER_CANCELED
                : responseCode(data == null ? null : data.getExtras());
        Purchase purchase = null;
        if (response == BILLING_RESPONSE_RESULT_OK) {
            try {
                purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"),
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));
            } catch (JSONException | NullPointerException e) {
                // No data, or data that is not a purchase's JSON.
                response = BILLING_RESPONSE_RESULT_ERROR;
            }
        }
        final IabResult result = new IabResult(response);
        final Purchase answer = purchase;
        // Posted rather than called directly, so this listener, like every other, runs on the
        // Handler's thread.
        mHandler.post(() -> listener.onIabPurchaseFinished(result, answer));
        return true;
    }

    public void consumeAsync(String productId, final String purchaseToken, final OnConsumeFinishedListener listener) {
        // Built from the arguments alone, so the listener learns which product was meant even when
        // the store rejects the token.
        final Purchase purchase = new Purchase();
        purchase.mSku = productId;
        purchase.mToken = purchaseToken;
        callStore(mService, service -> service.consumePurchase(API_VERSION, mContext.getPackageName(), purchaseToken),
                result -> listener.onConsumeFinished(purchase, result));
    }

    /** Runs the call on a thread of its own; without a service (setup not done) it answers 3. */
    private void callStore(final IInAppBillingService service, final StoreCall call, final Delivery delivery) {
        // Each call gets its own thread, so calls made together may answer in any order.
        new Thread(() -> {
            int response = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
            if (service != null) {
                try {
                    response = call.call(service);
                } catch (RemoteException | JSONException e) {
                    // A failed binder call or unparsable JSON in the answer becomes error 6
                    // instead of escaping the thread.
                    response = BILLING_RESPONSE_RESULT_ERROR;
                }
            }
            if (mDebugLog) {
                Log.d("IabHelper", "store response " + response);
            }
            final IabResult result = new IabResult(response);
            // Delivery runs on the Handler's thread, never on this one.
            mHandler.post(() -> delivery.deliver(result));
        }).start();
    }

    /**
     * Pages through owned purchases, sending each page's continuation token with the next request
     * until the store returns none or an empty one. A failing page returns its code at once and
     * leaves the earlier pages' purchases in the inventory.
     */
    int queryPurchases(IInAppBillingService service, Inventory inventory) throws RemoteException, JSONException {
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP,
                    continuationToken);
            int response = responseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are read in step: index i of each gives one purchase's JSON and its
            // signature.
            for (int i = 0; i < data.size(); i++) {
                inventory.addPurchase(new Purchase(data.get(i), signatures.get(i)));
            }
            continuationToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continuationToken != null && !continuationToken.isEmpty());
        return BILLING_RESPONSE_RESULT_OK;
    }

    int querySkuDetails(IInAppBillingService service, Inventory inventory, List<String> skus)
            throws RemoteException, JSONException {
        // Having nothing to ask about counts as success, which leaves the inventory with purchases
        // only.
        if (skus == null || skus.isEmpty()) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
        Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
        int response = responseCode(details);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            // DETAILS_LIST is read only on 0; ids the store leaves out get no entry, so
            // getSkuDetails returns null for them.
            for (String json : details.getStringArrayList("DETAILS_LIST")) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return response;
    }

    /** The store's response code, which it may give as an Integer or a Long; absent means OK. */
    static int responseCode(Bundle answer) {
        // For example, an Integer 6 and a Long 6L both give 6; a null bundle, as from an intent
        // without extras, gives 0.
        Object code = answer == null ? null : answer.get("RESPONSE_CODE");
        return code == null ? BILLING_RESPONSE_RESULT_OK : ((Number) code).intValue();
    }
}
