/*
 * Reads a product's id, title, display price, price in micros and currency code once, at
 * construction, into final fields.
 */
package com.melletia.tapeit.inAppBilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the JSON the store answers.
 */
public class SkuDetails {
    final String mSku;
    final String mTitle;
    final String mPrice;
    final long mPriceAmountMicros;
    final String mPriceCurrencyCode;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mTitle = o.optString("title");
        mPrice = o.optString("price");
        // Micros are millionths of the currency unit, for example 1990000 for $1.99; optLong gives
        // 0 when the key is missing.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
