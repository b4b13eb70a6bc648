// Stand-in for the AppsFlyer attribution SDK: each call logs what it would send.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Sends nothing, unlike AppsFlyer: startTracking only keeps the key and trackEvent only logs.
 */
public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private String devKey;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void startTracking(Application application, String key) {
        devKey = key;
        Log.i(TAG, "startTracking " + application.getPackageName() + " " + key);
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + eventValues + " key " + devKey);
    }
}
