/*
 * Parses one purchase's JSON for its product id, payload and token, and keeps the raw JSON and
 * signature to pass on unchanged; consumeAsync builds a Purchase from product id and token alone.
 */
package com.melletia.tapeit.inAppBilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: its JSON, that JSON's signature and the fields read from it.
 */
public class Purchase {
    /**
     * The no-argument constructor keeps these defaults and leaves mSku and mToken null until they
     * are assigned.
     */
    String mOriginalJson = "";
    String mSignature = "";
    String mSku;
    String mDeveloperPayload = "";
    String mToken;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // optString does not throw on a missing key, so only text that is not a JSON object makes
        // the constructor throw.
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
    }

    /** A purchase known by its product and token alone, as a consume names it. */
    Purchase() {
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }
}
