/*
 * Drives the game's Facebook bridge through login, logout, friend lookups, sharing, invites,
 * Messenger sharing and purchase logging. A GraphServer on localhost is reached through the http
 * proxy system properties. Each screen the bridge starts for a result is answered with answer(),
 * which checks its action and request code and feeds back a result code and an intent. The
 * bridge's JSON replies are read from the callLuaFunctionWithString lines in the Lua log, keyed by
 * the function id each call was given. Because replies can come from other threads, lua(int) waits
 * for them.
 */
package com.valtavik.game;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.valtavik.dummycasino.GameRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.GraphServer;
import com.valtavik.dummycasino.GameActivity;
import com.valtavik.dummycasino.GameRun;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Actions of the login and share screens as the bridge starts them.
     */
    private static final String LOGIN = "com.facebook.LOGIN", SHARE = "com.facebook.SHARE";
    /**
     * Format of the avatar URLs in the replies, filled in with the user id.
     */
    private static final String AVATAR = "https://graph.facebook.com/%s/avatar.jpg";
    private GraphServer graph;
    private GameActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each launch is a fresh process: no SDK token, share dialog or pending share content yet.
        AccessToken.setCurrentAccessToken(null);
        // Static fields on Facebook can carry values over from an earlier test, so reflection
        // clears the share dialog and the pending link before each launch.
        for (String name : new String[] {"fbShareDialog", "shareLinkContent"}) {
            Field field = Facebook.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        graph = new GraphServer();
        // Token tok belongs to user 101, Ann, and token other to user 202, Bob. Any other token,
        // such as stale, is rejected.
        graph.addUser("tok", "101", "Ann");
        graph.addUser("other", "202", "Bob");
        graph.start();
        // These properties send the bridge's http requests to the local server. tearDown clears
        // them so that later tests are not routed to it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + graph.getPort());
        // The activity is launched last, after the static state is reset and the server is
        // running.
        activity = GameRun.start();
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        graph.stop();
    }

    /** Checks the screen just started for result and answers it as the system would. */
    private Intent answer(String action, int requestCode, int resultCode, Intent data) {
        // Idling first lets the bridge post its start of the screen before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(requestCode, started.requestCode);
        // Delivers the result to the activity together with the request code of the started
        // intent.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        return started.intent;
    }

    private static Intent token(String token, String userId) {
        // Extras that a successful login screen returns.
        return new Intent().putExtra("access_token", token).putExtra("user_id", userId);
    }

    /** The JSON the Lua function got, once it arrives. */
    private static JSONObject lua(int funcId) throws Exception {
        String call = "callLuaFunctionWithString " + funcId + " ";
        // GameRun.await gives up after 500 rounds of 10 ms, about 5 s. Only the first line for
        // this id is parsed.
        await(() -> GameRun.lua().stream().anyMatch(m -> m.startsWith(call)));
        String json = GameRun.lua().stream().filter(m -> m.startsWith(call)).findFirst().get();
        return new JSONObject(json.substring(call.length()));
    }

    private static void assertResult(String result, JSONObject json) throws Exception {
        assertEquals(result, json.getString("result"));
    }

    @Test
    public void loginFriendNameAndLogout() throws Exception {
        Facebook.login(1, 0);
        // A cancel, an error extra and a rejected token give cancel, fail and fail, and each
        // attempt shows the login screen.
        answer(LOGIN, 64206, RESULT_CANCELED, null);
        assertResult("cancel", lua(1));
        Facebook.login(2, 0);
        answer(LOGIN, 64206, RESULT_OK, new Intent().putExtra("error", "denied"));
        assertResult("fail", lua(2));
        // A token the Graph service rejects: /me answers 401.
        Facebook.login(3, 0);
        answer(LOGIN, 64206, RESULT_OK, token("stale", "101"));
        assertResult("fail", lua(3));

        // Logout drops that token, so the login screen shows again.
        Facebook.logout();
        Facebook.login(4, 0);
        answer(LOGIN, 64206, RESULT_OK, token("tok", "101"));
        JSONObject me = lua(4);
        assertResult("success", me);
        assertEquals("101", me.getString("uid"));
        assertEquals("Ann", me.getString("name"));
        assertEquals(String.format(AVATAR, "101"), me.getString("avatar"));
        // Function 4 is released once it has its reply.
        assertTrue(GameRun.lua().contains("releaseLuaFunction 4"));

        Facebook.getUserName("202", 5);
        JSONObject friend = lua(5);
        assertResult("success", friend);
        assertEquals("Bob", friend.getString("name"));
        assertEquals(String.format(AVATAR, "202"), friend.getString("avatar"));
        Facebook.getUserName("999", 6);
        // The unknown id 999 gets fail.
        assertResult("fail", lua(6));

        // With a valid token no screen is shown; type 1 reports the id only.
        Facebook.login(7, 1);
        // Type 1 replies with fid instead of uid, name and avatar, and it skips the screen because
        // the tok token is still current.
        JSONObject id = lua(7);
        assertResult("success", id);
        assertEquals("101", id.getString("fid"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The service goes down between the name and the avatar lookup.
        Facebook.getUserName("202", 8);
        shadowOf(Looper.getMainLooper()).idle();
        // This waits until the main looper has work queued again, which the test takes as the name
        // lookup having returned. Stopping the server at that point makes the avatar request fail,
        // so function 8 gets fail.
        await(() -> !shadowOf(Looper.getMainLooper()).isIdle());
        graph.stop();
        assertResult("fail", lua(8));
    }

    @Test
    public void shareLogsInFirstThenSharesEachNewLink() throws Exception {
        // A share whose login is cancelled is dropped.
        Facebook.share("Old", "http://play.example/old", "http://play.example/chip.png", 7);
        answer(LOGIN, 64206, RESULT_CANCELED, null);
        // Function 7 gets cancel, and the next share then shows its own link rather than the link
        // of Old.
        assertResult("cancel", lua(7));

        Facebook.share("Come play", "http://play.example/casino", "http://play.example/chip.png", 8);
        answer(LOGIN, 64206, RESULT_OK, token("tok", "101"));
        // After a good login the share screen starts with request code 64207. Its title comes from
        // app_name, not from the share arguments.
        Intent shown = answer(SHARE, 64207, RESULT_OK, new Intent().putExtra("post_id", "p1"));
        assertEquals("http://play.example/casino", shown.getStringExtra("url"));
        assertEquals(activity.getString(com.valtavik.dummycasino.R.string.app_name), shown.getStringExtra("title"));
        assertEquals("Come play", shown.getStringExtra("description"));
        assertEquals("http://play.example/chip.png", shown.getStringExtra("image_url"));
        assertResult("success", lua(8));

        // Logged in now: the next share shows its own link at once.
        Facebook.share("Again", "http://play.example/table", "http://play.example/chip.png", 9);
        // With a token held, the share screen opens without a login step, and cancelling it
        // answers cancel.
        shown = answer(SHARE, 64207, RESULT_CANCELED, null);
        assertEquals("http://play.example/table", shown.getStringExtra("url"));
        assertResult("cancel", lua(9));
    }

    @Test
    public void inviteReportsTheRecipients() throws Exception {
        Facebook.invite(10);
        ArrayList<String> to = new ArrayList<>(List.of("201", "202"));
        // Game requests use their own action and request code, and the recipient ids come back in
        // the to extra.
        answer("com.facebook.GAME_REQUEST", 64213, RESULT_OK, new Intent().putStringArrayListExtra("to", to));
        JSONObject invited = lua(10);
        assertResult("success", invited);
        assertEquals("[\"201\",\"202\"]", invited.getJSONArray("data").toString());
        // The ids appear both in the reply's data array and in getInviteArrayString.
        assertEquals("[\"201\",\"202\"]", Facebook.getInviteArrayString());

        // No recipients counts as a cancel, and the last list is dropped.
        Facebook.invite(11);
        answer("com.facebook.GAME_REQUEST", 64213, RESULT_OK, new Intent());
        assertResult("cancel", lua(11));
        assertEquals("[]", Facebook.getInviteArrayString());
    }

    @Test
    public void shareToMessengerAndLogPurchase() throws Exception {
        Facebook.shareToMessenger("http://play.example/casino", 12);
        // Messenger sharing is a plain ACTION_SEND aimed at package com.facebook.orca, with the
        // link as its text and request code 1000000.
        Intent send = answer(Intent.ACTION_SEND, 1000000, RESULT_OK, null);
        assertEquals("com.facebook.orca", send.getPackage());
        assertEquals("http://play.example/casino", send.getStringExtra(Intent.EXTRA_TEXT));
        assertResult("success", lua(12));

        Facebook.logPurchase(2.5f);
        // The purchase is logged in USD with the amount exactly as given.
        assertTrue(GameRun.log("FacebookSDK").contains("logPurchase 2.5 USD"));
    }
}
