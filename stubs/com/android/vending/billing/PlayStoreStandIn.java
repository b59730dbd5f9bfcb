// Stand-in for the Play Store's billing service, which can't run here: it serves the products its
// caller adds, owns what was bought until consumed, and answers every purchase unpaid (a cancel)
// unless its caller makes it pay with setPaying(true). The README says how a run uses it.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreStandIn extends IInAppBillingService.Stub {
    private final Context mContext;
    private KeyPair mKeys;
    private final Map<String, String> mProducts = new LinkedHashMap<String, String>();
    /** Owned purchases by product: JSON, signature and token. */
    private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
    private String mPendingSku;
    private String mPendingPayload;
    private boolean mPaying;

    public PlayStoreStandIn(Context context) {
        mContext = context;
    }

    public synchronized void addProduct(String sku, String title, String price, long priceAmountMicros,
            String currencyCode) {
        Map<String, Object> details = new LinkedHashMap<String, Object>();
        details.put("productId", sku);
        details.put("title", title);
        details.put("price", price);
        details.put("price_amount_micros", priceAmountMicros);
        details.put("price_currency_code", currencyCode);
        mProducts.put(sku, new JSONObject(details).toString());
    }

    public synchronized void setPaying(boolean paying) {
        mPaying = paying;
    }

    /** The purchase screen's answer to the last BUY_INTENT, as a RESULT_OK activity result's data. */
    public synchronized Intent answerPurchaseScreen() {
        Intent answer = new Intent();
        String sku = mPendingSku;
        mPendingSku = null;
        if (sku == null || !mPaying) {
            return answer.putExtra("RESPONSE_CODE", sku == null ? 6 : 1);
        }
        String token = UUID.randomUUID().toString();
        Map<String, Object> purchase = new LinkedHashMap<String, Object>();
        purchase.put("orderId", UUID.randomUUID().toString());
        purchase.put("productId", sku);
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", 0);
        purchase.put("developerPayload", mPendingPayload);
        purchase.put("purchaseToken", token);
        String json = new JSONObject(purchase).toString();
        String signature;
        try {
            // The key pair is made in this process on the first paid purchase, and its public half
            // is never handed out. These signatures therefore can't verify against any key the app
            // holds, while Play signs with the app's own licensing key.
            if (mKeys == null) {
                mKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            }
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(mKeys.getPrivate());
            signer.update(json.getBytes());
            signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        mOwned.put(sku, new String[] {json, signature, token});
        return answer.putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (mProducts.containsKey(sku)) {
                details.add(mProducts.get(sku));
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        int response = !mProducts.containsKey(sku) ? 4 : mOwned.containsKey(sku) ? 7 : 0;
        answer.putInt("RESPONSE_CODE", response);
        if (response == 0) {
            mPendingSku = sku;
            mPendingPayload = developerPayload;
            Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending").putExtra("productId", sku);
            answer.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(mContext, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        // The token list is ignored and everything is returned at once, with no
        // INAPP_PURCHASE_ITEM_LIST or INAPP_CONTINUATION_TOKEN, both of which Play's getPurchases
        // returns.
        for (String[] purchase : mOwned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return mOwned.values().removeIf(purchase -> purchase[2].equals(purchaseToken)) ? 0 : 8;
    }
}
