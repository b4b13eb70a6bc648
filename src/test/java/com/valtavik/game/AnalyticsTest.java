/*
 * Checks what the game's analytics bridges log under the TalkingData, FacebookSDK and AppsFlyer
 * tags when they are fed JSON strings or plain arguments. Each test starts a fresh GameActivity
 * through GameRun and then clears the log. The assertions therefore see only the calls made by
 * that test, in the order they were made.
 */
package com.valtavik.game;

import static com.valtavik.dummycasino.GameRun.log;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valtavik.dummycasino.GameRun;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void start() {
        GameRun.start();
        // Launching the activity can log on its own, so the log is cleared only after the launch.
        // That keeps launch entries out of the exact list comparisons below.
        ShadowLog.clear();
    }

    @Test
    public void statisticalData() {
        StatisticalData.initSDK("{}");
        // The TalkingData line shows amount 500 as 500.0 and price as 4.99, so numeric fields come
        // out as doubles. The Facebook side logs only the price and the currency.
        StatisticalData.reportPurchaseEvent("{\"account_id\":\"o1\",\"event_name\":\"pack1\",\"price\":4.99,"
                + "\"unit\":\"USD\",\"amount\":500,\"type\":\"gp\"}");
        StatisticalData.reportPurchaseEventSuccess("{\"account_id\":\"o1\"}");
        // Here sex 1 shows as FEMALE and login_type sns_login gives account type TYPE1. The
        // level-achieved Bundle on the Facebook side carries every field of this JSON.
        StatisticalData.reportAccountLogin("{\"account_id\":\"u7\",\"login_type\":\"sns_login\","
                + "\"account_name\":\"Ann\",\"snsid\":\"facebook\",\"level\":3,\"sex\":1}");
        StatisticalData.logEvent1("{\"eventId\":\"spin\"}");
        // In the TalkingData line the event data appears as a map of its fields, while Facebook
        // logs just the event id.
        StatisticalData.logEvent1("{\"eventId\":\"win\",\"data\":{\"room\":2,\"bet\":\"x\"}}");
        // No "type": neither the charge nor the purchase is sent.
        StatisticalData.reportPurchaseEvent("{\"account_id\":\"o2\",\"event_name\":\"pack2\",\"price\":9.99,"
                + "\"unit\":\"USD\",\"amount\":900}");

        // Exact list equality also proves that the purchase without a type added nothing to either
        // log.
        assertEquals(List.of("onChargeRequest o1 pack1 4.99 USD 500.0 gp", "onChargeSuccess o1",
                "setAccount u7", "u7 setAccountName Ann", "u7 setAccountType TYPE1", "u7 setLevel 3",
                "u7 setGender FEMALE", "onEvent spin", "onEvent win {bet=x, room=2}"), log("TalkingData"));
        // The expected list opens with the activate-app event, which is logged before the first
        // purchase. The Bundle prints its keys in its own order, not in the order of the JSON.
        assertEquals(List.of("logEvent fb_mobile_activate_app", "logPurchase 4.99 USD",
                "logEvent fb_mobile_level_achieved Bundle[{login_type=sns_login, account_id=u7, sex=1, level=3,"
                + " snsid=facebook, account_name=Ann}]", "logEvent spin", "logEvent win"), log("FacebookSDK"));
    }

    @Test
    public void talkingDataGameAnalytics() {
        // Level 5 and gender 0 show up as setLevel 5 and setGender MALE, and the account gets type
        // TYPE1.
        TalkingDataGameAnalytics.setAccountLogin("u8", 3, "Bob", 5, 0);
        TalkingDataGameAnalytics.reportMissonStart("m1");
        TalkingDataGameAnalytics.reportPurchaseItem("chips", 2, 10);
        // The charge id is user_id followed by time, so u8 and 1700 give u81700. item_price 6 is
        // logged both as the price and as the amount, in CNY.
        TalkingDataGameAnalytics.reportChargeQuest("u8",
                "{\"item_name\":\"pack2\",\"user_id\":\"u8\",\"time\":\"1700\",\"item_price\":6}", "gp");
        // Idling the main looper runs any work these calls posted before the log is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("setAccount u8", "u8 setAccountName Bob", "u8 setAccountType TYPE1",
                "u8 setLevel 5", "u8 setGender MALE", "mission onBegin m1", "item onPurchase chips 2 10.0",
                "onChargeRequest u81700 pack2 6.0 CNY 6.0 gp", "onChargeSuccess u81700"), log("TalkingData"));
    }

    @Test
    public void appsFlyer() {
        // Revenue 4.99 is logged as given, in USD. The purchase and login events carry content ids
        // 2 and 1 and the same dev key string.
        AppFlayerWrapper.onPay(4.99f);
        AppFlayerWrapper.setAccountLogin("u9");

        assertEquals(List.of("trackEvent af_purchase {af_currency=USD, af_revenue=4.99, af_content_id=2,"
                + " af_content_type=pay} key YOUR_APPSFLYER_DEV_KEY",
                "trackEvent af_login {af_customer_user_id=u9, af_content_id=1} key YOUR_APPSFLYER_DEV_KEY"),
                log("AppsFlyer"));
    }
}
