/*
 * Starts the Android side of the game. onCreate initializes DeviceInfo, then fills two static
 * fields, analytics and the billing controller, which other code reads through the getters; each
 * later onCreate replaces them. Activity results go to the controller when it claims their request
 * code, and onDestroy shuts the controller down.
 */
package com.melletia.tapeit;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.melletia.DeviceInfo;
import com.melletia.tapeit.inAppBilling.InAppBillingController;

import org.cocos2dx.lib.Cocos2dxActivity;

/** The game's activity: sets device info, analytics and billing going. */
public class AppActivity extends Cocos2dxActivity {
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static InAppBillingController mInAppBillingController;

    public static FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public static InAppBillingController getInAppBillingController() {
        return mInAppBillingController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceInfo.init(this);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // new Handler() binds to the looper of the thread running onCreate, which is the main
        // thread, so billing answers arrive there.
        mInAppBillingController = new InAppBillingController(this, new Handler());
        mInAppBillingController.onCreate();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mInAppBillingController.isMyRequestCode(requestCode)) {
            mInAppBillingController.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        mInAppBillingController.onDestroy();
        super.onDestroy();
    }
}
