/*
 * Forwards analytics calls to TalkingData game analytics and a Facebook AppEventsLogger; each call
 * takes a JSON string. initSDK must run first, because it creates the shared fbLogger used by
 * reportPurchaseEvent, reportAccountLogin and logEvent1. A missing key or bad JSON is caught and
 * printed, so that event is dropped without reaching the caller. The mission, item and page
 * methods only log their name.
 */
package com.valtavik.game;

import android.os.Bundle;
import android.util.Log;

import com.valtavik.dummycasino.GameActivity;
import com.facebook.appevents.AppEventsLogger;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticalData {
	static final String TAG = "StatisticalData";
	
	static AppEventsLogger fbLogger;
	
	/**
	 * The json argument is not read; the logger is bound to the running GameActivity and records
	 * an app activation at once.
	 */
	public static void initSDK(String json) {
	    Log.i(TAG, "initSDK");
	    fbLogger = AppEventsLogger.newLogger(GameActivity.activity);
	    fbLogger.logEvent("fb_mobile_activate_app");
	}

	/**
	 * The account_id value is passed to onChargeSuccess. reportPurchaseEvent passes the same value
	 * as the first argument of onChargeRequest, so the two calls pair up.
	 */
	public static void reportPurchaseEventSuccess(final String json){
		Log.e(TAG, "onChargeSuccess param:" + json.toString());
		try {
			JSONObject _json = new JSONObject(json);
			String account_id = _json.getString("account_id");
			
			TDGAVirtualCurrency.onChargeSuccess(account_id);		
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs all six keys. Any missing key throws before either service is called. Example payload:
	 * {"account_id":"a1","event_name":"gold","price":4.99,"unit":"USD","amount":500,"type":"gp"}.
	 */
	public static void reportPurchaseEvent(final String json){
		Log.e(TAG, "reportPurchaseEvent param:" + json.toString());
		try {
			JSONObject _json = new JSONObject(json);
			
			String account_id = _json.getString("account_id");
			Log.e(TAG, "onChargereportPurchaseEventRequest account_id:" + account_id);
			String event_name = _json.getString("event_name");
			Log.e(TAG, "onChargereportPurchaseEventRequest event_name:" + event_name);

			double price = _json.getDouble("price");
			Log.e(TAG, "onChargereportPurchaseEventRequest price:" + price);
			
			String unit = _json.getString("unit");
			Log.e(TAG, "onChargereportPurchaseEventRequest unit:" + unit);
			
			// The TalkingData request takes the amount as a float, so the double is narrowed here.
			float amount = (float) _json.getDouble("amount");
			Log.e(TAG, "onChargereportPurchaseEventRequest amount:" + amount);
			
			String type = _json.getString("type");
			Log.e(TAG, "onChargereportPurchaseEventRequest type:" + type);
			
			TDGAVirtualCurrency.onChargeRequest(
					account_id,
					event_name,
					price,
					unit,
					amount,
					type);
			
			String currency = "USD";
			if (unit.length() > 0) {
				currency = unit;
			}
			// The Facebook purchase is logged in "unit", or in USD when it is empty.
			// BigDecimal.valueOf uses the double's string form, so 4.99 stays 4.99.
			fbLogger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currency));
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Needs account_id, login_type, account_name, level and sex; snsid is read only for sns_login.
	 * The same data goes to the TalkingData account and to a Facebook event.
	 */
	public static void reportAccountLogin(final String json) {
		Log.e(TAG, "reportAccountLogin param:" + json.toString());
		try {
			JSONObject _json = new JSONObject(json);
			String account_id = _json.getString("account_id");
			String login_type = _json.getString("login_type");
			String account_name = _json.getString("account_name");
			String snsid = "";
			if (login_type.equals("sns_login")){
				snsid = _json.getString("snsid");
			}
			int level = _json.getInt("level");
			int sex = _json.getInt("sex");
	        
	        TDGAAccount maccount = TDGAAccount.setAccount(account_id);
	        maccount.setAccountName(account_name);
	        // quick_login and any unknown login_type stay ANONYMOUS, and account_login becomes
	        // REGISTERED.
	        TDGAAccount.AccountType type = TDGAAccount.AccountType.ANONYMOUS;
	        if (login_type.equals("quick_login")){
	        	type = TDGAAccount.AccountType.ANONYMOUS;
	        }else if (login_type.equals("account_login")){
	        	type = TDGAAccount.AccountType.REGISTERED;
	        }else if (login_type.equals("sns_login")){
	        	// Only a snsid of "facebook" changes the type; other social logins remain
	        	// ANONYMOUS.
	        	if (snsid.equals("facebook"))
	        		type = TDGAAccount.AccountType.TYPE1; //for facebook login
	        }	        	
	        maccount.setAccountType(type);
	        maccount.setLevel(level);
	        TDGAAccount.Gender gender = TDGAAccount.Gender.UNKNOW;
	        // 0 is male and 1 is female; any other value, such as the 2 LoginBase uses for
	        // unknown, stays UNKNOW.
	        switch (sex) {
	            case 0:
	                gender = TDGAAccount.Gender.MALE;
	                break;
	            case 1:
	                gender = TDGAAccount.Gender.FEMALE;
	                break;
	        }
	        maccount.setGender(gender);

	        // Facebook gets every field as a string, for example level 7 becomes "7". snsid is
	        // added only when it is non-empty.
	        Bundle parameters = new Bundle();
	        
	        parameters.putString("account_id", account_id);
	        parameters.putString("login_type", login_type);
	        parameters.putString("account_name", account_name);
	        if (snsid.length() > 0){
	        	parameters.putString("snsid", snsid);
	        }
	        
	        parameters.putString("level", String.format("%d", level));
	        parameters.putString("sex", String.format("%d", sex));
	        
	        Log.e(TAG, "Facebook evt");
	        fbLogger.logEvent("fb_mobile_level_achieved", parameters);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This and the following report methods only write their name, or the payload, to the log.
	 */
	public static void reportConverted(String json) {
	    Log.i(TAG, "reportConverted");
	}
	
	public static void reportMissonStart(String json) {
	    Log.i(TAG, "reportMissonStart");
	}
	
	public static void reportMissonComplete(String json) {
	    Log.i(TAG, "reportMissonComplete" + json.toString());
	}
	
	public static void reportMissonFail(String json) {
	    Log.i(TAG, "reportMissonFail");
	}
	
	public static void reportCustomEvent(String json) {
	    Log.i(TAG, "reportCustomEvent" + json.toString());
	}
	
	public static void reportPurchaseItem(String json) {
	    Log.i(TAG, "reportPurchaseItem");
	}
	
	public static void reportUseItem(String json) {
	    Log.i(TAG, "reportUseItem");
	}
	
	public static void reportUseKickCard(String json) {
	    Log.i(TAG, "reportUseKickCard");
	}
	
	public static void reportChangeDealer(String json) {
	    Log.i(TAG, "reportChangeDealer");
	}
	
	public static void reportBanTrack(String json) {
	    Log.i(TAG, "reportBanTrack");
	}
	
	/**
	 * Expects {"eventId":...,"data":{...}}. Each value in data is read with getString into a
	 * TreeMap, so the keys reach TalkingData in sorted order.
	 */
	public static void logEvent1(String param) {
	    Log.i(TAG, "logEvent1");
	    
	    try {
	    	JSONObject json = new JSONObject(param);
	    	Log.i(TAG,"jsondata:"+ json.toString());
	    	final String eventId = json.getString("eventId");
	    	// isNull is true both when "data" is absent and when it is JSON null; in either case
	    	// the event is sent without parameters.
	    	if (json.isNull("data")){
	    		TalkingDataGA.onEvent(eventId);
	    	}else{
	    		Map<String, Object> map = new TreeMap<String, Object>();
	    		JSONObject json_data = json.getJSONObject("data");
	    		
				Iterator<String> keys = json_data.keys();
				
				while (keys.hasNext())
				{
					String key = keys.next();
					
					String value = json_data.getString(key);
					
					map.put(key, value);
				}
				
	    		TalkingDataGA.onEvent(eventId, map);
	    	}
	    	
	    	// Facebook receives only the event name; the data map goes to TalkingData alone.
	    	fbLogger.logEvent(eventId);
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}    
	}
	
	public static void logEvent2(String json) {
	    Log.i(TAG, "logEvent2");
	}
	
	public static void logEvent3(String json) {
	    Log.i(TAG, "logEvent3");
	}
	
	public static void beginLogPage(String json) {
	    Log.i(TAG, "beginLogPage");
	}
	
	public static void endLogPage(String json) {
	    Log.i(TAG, "endLogPage");
	}
	
}
