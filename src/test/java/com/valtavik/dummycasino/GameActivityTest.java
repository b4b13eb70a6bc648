/*
 * Robolectric tests of GameActivity after GameRun.start. They cover startup settings and the SDK
 * start calls seen in the logs, volume and back-key handling with the exit dialog, runtime
 * permission requests, and the routing of activity results to handlers registered with
 * requestIntent. No store or Play services are set up here, so billing setup and the
 * advertising-id lookup both fail at start.
 */
package com.valtavik.dummycasino;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.media.AudioManager.STREAM_MUSIC;
import static com.valtavik.dummycasino.GameRun.await;
import static com.valtavik.dummycasino.GameRun.log;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    @Test
    public void start() throws Exception {
        GameActivity activity = GameRun.start();

        // The activity must fix the orientation to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Each of the three SDKs must have logged its start call with the app package or its
        // configured ids.
        assertTrue(log("AppsFlyer").contains("startTracking com.valtavik.dummycasino YOUR_APPSFLYER_DEV_KEY"));
        assertTrue(log("FacebookSDK").contains("activateApp com.valtavik.dummycasino"));
        assertTrue(log("TalkingData").contains("init YOUR_TALKINGDATA_APP_ID YOUR_TALKINGDATA_CHANNEL_ID"));
        // No Play Store on this device: billing setup fails, and so does the advertising-id lookup.
        assertTrue(log(GameActivity.TAG).stream().anyMatch(m -> m.startsWith("Problem setting up in-app billing")));
        // The advertising-id lookup ends later, so this polls for its log line instead of checking
        // at once.
        await(() -> log(GameActivity.TAG).contains("Google Play services is not available entirely"));
    }

    @Test
    public void keys() {
        GameActivity activity = GameRun.start();
        AudioManager audio = activity.getSystemService(AudioManager.class);
        // Starting at 3 lets both one-step changes be seen: up to 4, then back down to 3.
        int volume = 3;
        audio.setStreamVolume(STREAM_MUSIC, volume, 0);
        // onKeyDown must return true, meaning the activity handled the volume key itself.
        assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, audio.getStreamVolume(STREAM_MUSIC));
        assertTrue(press(activity, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume, audio.getStreamVolume(STREAM_MUSIC));

        // Back does not finish the activity; it opens a confirm dialog with the exit title and the
        // app icon.
        assertTrue(press(activity, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.confirm_exit), shadowOf(dialog).getTitle());
        assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());
        assertEquals(activity.getString(R.string.no), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        // Idling runs the work the click queued; after No the activity keeps running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        // Each Back opens a fresh dialog, and Yes on it finishes the activity.
        press(activity, KeyEvent.KEYCODE_BACK);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.yes), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /**
     * Sends only a key-down event, straight to onKeyDown, bypassing normal key dispatch.
     */
    private static boolean press(GameActivity activity, int keyCode) {
        return activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void permissions() {
        GameActivity activity = GameRun.start();
        String[] asked = {CAMERA, RECORD_AUDIO};
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        // With CAMERA granted, only RECORD_AUDIO is reported denied. DyGetPermissionsAll returns
        // true when it has to ask, and requests just the denied ones under the given request code.
        assertArrayEquals(new String[] {RECORD_AUDIO}, activity.getDeniedPermissions(activity, asked));
        assertTrue(activity.DyGetPermissionsAll(asked, GameActivity.PermissionsAudioKeyHandle));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {RECORD_AUDIO}, request.requestedPermissions);
        assertEquals(GameActivity.PermissionsAudioKeyHandle, request.requestCode);

        shadowOf(activity.getApplication()).grantPermissions(RECORD_AUDIO);
        // Once everything is granted, the denied list is null rather than empty, and
        // DyGetPermissionsAll returns false.
        assertNull(activity.getDeniedPermissions(activity, asked));
        assertFalse(activity.DyGetPermissionsAll(asked, GameActivity.PermissionsAudioKeyHandle));
    }

    @Test
    public void activityResultsGoToTheirHandlerOnce() {
        GameActivity activity = GameRun.start();
        List<Integer> results = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_PICK);
        // The handler is tied to request code 7; the first result for that intent calls it with
        // the result code.
        activity.requestIntent(intent, 7, (requestCode, resultCode, data) -> results.add(resultCode));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        assertEquals(List.of(Activity.RESULT_OK), results);

        // A second result with that code goes on to Facebook.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // The handler was dropped after its one call, so the second result falls through; the log
        // line carries request code 7 and result code 0, which is RESULT_CANCELED.
        assertEquals(1, results.size());
        assertTrue(log("Facebook").contains("====onActivityResult====7||0"));
    }
}
