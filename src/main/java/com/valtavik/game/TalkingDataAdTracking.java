/*
 * Holds ad-tracking hooks for register, login and payment. onPay parses the payment JSON and joins
 * user_id and time into an order id: "u1" and "1700" give "u11700". It then logs the values and
 * posts a runnable to the activity handler.
 */
package com.valtavik.game;

import android.util.Log;

import com.valtavik.dummycasino.GameActivity;

import org.json.JSONObject;

public class TalkingDataAdTracking {
	public static void onRegister(String accountId) {
	}

	public static void onLogin(String accountId) {
	}

	public static void onPay(final String accountId, final String param, final String paymentType) {
		try {
			JSONObject json = new JSONObject(param);
			final String orderId = json.getString("user_id") + json.getString("time");
			json.optInt("item_price");
			
			Log.i("TalkingDataAdTracking","accountId "+ accountId +"\n"+ param +"paymentType  "
							+ paymentType +"\norderId  "+ orderId);
			GameActivity.activity.getHandler().post(new Runnable() {

				@Override
				public void run() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
