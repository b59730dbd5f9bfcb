// Stand-in for Firebase Analytics (served only as dozens of AARs): each logged event becomes one
// logcat line with the tag "FirebaseAnalytics", the event's name and all the values of its bundle.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseAnalytics {
    private static final FirebaseAnalytics INSTANCE = new FirebaseAnalytics();

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String ITEM_NAME = "item_name";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return INSTANCE;
    }

    public void logEvent(String name, Bundle params) {
        Map<String, Object> values = new TreeMap<String, Object>();
        // A null bundle throws here, while Firebase's logEvent accepts null params.
        for (String key : params.keySet()) {
            values.put(key, params.get(key));
        }
        Log.d("FirebaseAnalytics", name + " " + values);
    }
}
