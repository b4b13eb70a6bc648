/*
 * Reports purchase and login events to the AppsFlyer SDK against the game activity, after initSDK
 * has started tracking for the application. Each event carries a map of AppsFlyer parameter names
 * to values. onPay sends revenue in USD with content id "2", and setAccountLogin sends content id
 * "1" with the account id as the customer user id.
 */
package com.valtavik.game;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.valtavik.dummycasino.GameActivity;

import java.util.HashMap;
import java.util.Map;

public class AppFlayerWrapper {

	public static void onPay(float price) {
		Log.e("AppFlyer", "onPay");
		// Any exception while building or sending the purchase event is printed and dropped, so
		// the caller's payment path never receives it.
		try {
			Map<String, Object> eventValue = new HashMap<String, Object>();
			eventValue.put(AFInAppEventParameterName.REVENUE, price);
			eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "pay");
			eventValue.put(AFInAppEventParameterName.CONTENT_ID, "2");
			eventValue.put(AFInAppEventParameterName.CURRENCY, "USD");
			AppsFlyerLib.getInstance().trackEvent(GameActivity.activity,
					AFInAppEventType.PURCHASE, eventValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setAccountLogin(String AccountID) {
		Log.e("AppFlyer", "setAccountLogin");
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(AFInAppEventParameterName.CONTENT_ID, "1");
		eventValue.put(AFInAppEventParameterName.CUSTOMER_USER_ID, AccountID);
		AppsFlyerLib.getInstance().trackEvent(GameActivity.activity,
				AFInAppEventType.LOGIN, eventValue);
	}

	public static void initSDK(Application app){
		AppsFlyerLib.getInstance().startTracking(app,
		"YOUR_APPSFLYER_DEV_KEY");
	}
}
