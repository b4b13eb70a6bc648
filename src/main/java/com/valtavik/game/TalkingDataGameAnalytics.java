/*
 * Wraps TalkingData game analytics calls that take typed arguments rather than JSON. Mission, item
 * and charge reports are posted to GameActivity's handler, so the SDK runs them later on that
 * handler's thread. Account, dealer, ban and kick-card reports call the SDK directly on the
 * caller's thread. The custom events send TalkingDataGA.onEvent a fixed event name with a map of
 * named integer fields.
 */
package com.valtavik.game;

import android.util.Log;

import com.valtavik.dummycasino.GameActivity;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TalkingDataGameAnalytics {
	private static String TAG = "TalkingDataGameAnalytics";
	
	private TDGAAccount maccount = null;
	/**
	 * Numeric login codes map as 2 to SINA_WEIBO, 3 to TYPE1, 4 to REGISTERED and 5 to QQ; any
	 * other code stays ANONYMOUS. sex 0 is male, 1 is female, and any other value is unknown.
	 */
	public static void setAccountLogin(
			String accountID, 
			int login_type,
			String accountName,
			int level,
			int sex){
		TDGAAccount maccount = TDGAAccount.setAccount(accountID);
        maccount.setAccountName(accountName);
        TDGAAccount.AccountType type = TDGAAccount.AccountType.ANONYMOUS;
        switch (login_type) {
            case 2:
                type = TDGAAccount.AccountType.SINA_WEIBO;
                break;
            case 3:
                type = TDGAAccount.AccountType.TYPE1;
                break;
            case 4:
                type = TDGAAccount.AccountType.REGISTERED;
                break;
            case 5:
                type = TDGAAccount.AccountType.QQ;
                break;
        }
        maccount.setAccountType(type);
        maccount.setLevel(level);
        TDGAAccount.Gender gender = TDGAAccount.Gender.UNKNOW;
        switch (sex) {
            case 0:
                gender = TDGAAccount.Gender.MALE;
                break;
            case 1:
                gender = TDGAAccount.Gender.FEMALE;
                break;
        }
        maccount.setGender(gender);
	}
	/**
	 * The mission id is captured in the runnable. Begin, complete and fail must receive the same
	 * id for TalkingData to match one mission's reports.
	 */
	public static void reportMissonStart(final String missonid) {
		GameActivity.activity.getHandler().post(new Runnable() {

			@Override
			public void run() {
				TDGAMission.onBegin(missonid);
			}
		});
    }
	public static void reportMissonComplete(final String missonid) {
		GameActivity.activity.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				TDGAMission.onCompleted(missonid);
			}
		});
    }
	public static void reportMissonFail(final String missonid, final String cause) {
		GameActivity.activity.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				TDGAMission.onFailed(missonid, cause);
			}
		});
    }
	/**
	 * The item id, count and unit price go to TDGAItem.onPurchase unchanged, as ints, on the
	 * handler thread.
	 */
	public static void reportPurchaseItem(final String item_id, final int num, final int price) {
		GameActivity.activity.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				TDGAItem.onPurchase(item_id, num, price);
			}
		});
    }
	public static void reportUseItem(final String item_id, final int num) {
		GameActivity.activity.getHandler().post(new Runnable() {
			
			@Override
			public void run() {
				TDGAItem.onUse(item_id, num);
			}
		});
    }
	
	/**
	 * 
	 * @param dealerId 庄家ID
	 * @param roomLevel 房间等级
	 * @return void
	 */
	public static void reportChangeDealer(int dealerId, int roomLevel) {
    	 // Integers are boxed into the map under fixed keys. For example dealer 12 in room level 3
    	 // sends {dealerId=12, roomLevel=3}.
    	 Map<String, Object> map = new HashMap<String, Object>();
    	 map.put("dealerId", dealerId);
    	 map.put("roomLevel", roomLevel);
    	 TalkingDataGA.onEvent("changeDealerEvent", map);
    }
	
	/**
	 * 
	 * @param type 禁封区间
	 * @return void
	 */
	public static void reportBanTrack(int type) {
    	 Map<String, Object> map = new HashMap<String, Object>();
    	 map.put("ban_type", type);
    	 TalkingDataGA.onEvent("ban_track_friend", map);
    }
	
	/**
	 * 
	 * @param vip_level_from 从第几级
	 * @param vip_level_to 到第几级
	 * @return void
	 */
	public static void reportUseKickCard(int vip_level_from, int vip_level_to) {
    	 Map<String, Object> map = new HashMap<String, Object>();
    	 map.put("vip_level_from", vip_level_from);
    	 map.put("vip_level_to", vip_level_to);
    	 TalkingDataGA.onEvent("use_kick_card", map);
    }

	/**
	 * Needs item_name, user_id and time; a missing one throws and is caught before anything is
	 * posted. item_price is optional and optInt gives 0 when it is absent. The order id joins
	 * user_id and time, for example "42" and "1500" give "421500".
	 */
	public static void reportChargeQuest(final String accountId, final String param, final String paymentType) {
		try {
			JSONObject json = new JSONObject(param);
			final String iapid = json.getString("item_name");
			final String orderId = json.getString("user_id") + json.getString("time");
			final int money = json.optInt("item_price");
			
			Log.i("TalkingDataGameAnalytics","accountId "+ accountId +"\n"+ param +"paymentType  "
							+ paymentType +"\norderId  "+ orderId);
			GameActivity.activity.getHandler().post(new Runnable() {

				@Override
				public void run() {
					// The request and the success are sent in one runnable with the same orderId,
					// so the charge is recorded as completed at once. The price serves as both the
					// CNY amount and the virtual currency amount.
					TDGAVirtualCurrency.onChargeRequest(orderId,iapid, money,
			                "CNY", money, paymentType);
					TDGAVirtualCurrency.onChargeSuccess(orderId);
					
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
