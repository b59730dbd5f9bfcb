// Stand-in for the AppsFlyer SDK, an ad attribution service that is not rebuilt: each tracked
// event becomes one logcat line with the tag "AppsFlyer", the event's name and all its values.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logs; the AppsFlyer SDK sends the event to its servers.
        Log.d("AppsFlyer", eventName + " " + new TreeMap<String, Object>(eventValues));
    }
}
