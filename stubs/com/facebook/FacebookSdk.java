// Stand-in for the Facebook SDK's FacebookSdk: remembers the application context.
package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Only keeps the context, unlike Facebook's, which also reads the app id.
 */
public final class FacebookSdk {
    private static volatile Context appContext;

    public static void sdkInitialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        Log.i("FacebookSDK", "sdkInitialize " + appContext.getPackageName());
    }

    public static boolean isInitialized() { return appContext != null; }
}
