package com.valtavik.dummycasino;

import static com.valtavik.dummycasino.GameRun.await;
import static com.valtavik.dummycasino.GameRun.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void start() throws Exception {
        GameActivity activity = GameRun.start();

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue(log("AppsFlyer").contains("startTracking com.valtavik.dummycasino YOUR_APPSFLYER_DEV_KEY"));
        assertTrue(log("FacebookSDK").contains("activateApp com.valtavik.dummycasino"));
        assertTrue(log("TalkingData").contains("init YOUR_TALKINGDATA_APP_ID YOUR_TALKINGDATA_CHANNEL_ID"));
        // No Play Store on this device: billing setup fails, and so does the advertising-id lookup.
        assertTrue(log(GameActivity.TAG).stream().anyMatch(m -> m.startsWith("Problem setting up in-app billing")));
        await(() -> log(GameActivity.TAG).contains("Google Play services is not available entirely"));
    }
}
