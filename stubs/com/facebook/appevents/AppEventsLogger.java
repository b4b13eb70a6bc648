// Stand-in for the Facebook SDK's AppEventsLogger: logs each app event it is given.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import java.math.BigDecimal;
import java.util.Currency;

/**
 * Sends nothing, unlike Facebook's: every method only logs, and newLogger ignores the context.
 */
public class AppEventsLogger {
    public static void activateApp(Application app) { Log.i("FacebookSDK", "activateApp " + app.getPackageName()); }
    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }
    public void logEvent(String eventName) { Log.i("FacebookSDK", "logEvent " + eventName); }
    public void logEvent(String eventName, Bundle parameters) { Log.i("FacebookSDK", "logEvent " + eventName + " " + parameters); }

    public void logPurchase(BigDecimal amount, Currency currency) {
        Log.i("FacebookSDK", "logPurchase " + amount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
