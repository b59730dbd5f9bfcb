/*
 * Carries one store response code to listeners; getResponse hands on the raw code so callers can
 * tell failures apart.
 */
package com.melletia.tapeit.inAppBilling.util;

/**
 * A billing response code: 0 is success, any other code a failure.
 */
public class IabResult {
    final int mResponse;

    public IabResult(int response) {
        mResponse = response;
    }

    public int getResponse() {
        return mResponse;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}
