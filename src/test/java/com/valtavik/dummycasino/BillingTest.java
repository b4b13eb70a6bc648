/*
 * Robolectric tests of the game's Play Store purchase path. A fake PlayStore is made both
 * resolvable and bindable for the billing bind intent, then the game is started through GameRun.
 * The tests check the product list handed to Lua and how failed purchases are reported, reading
 * the lists that lua() and log(tag) return, so each check looks at the latest entries.
 */
package com.valtavik.dummycasino;

import static com.valtavik.dummycasino.GameRun.await;
import static com.valtavik.dummycasino.GameRun.log;
import static com.valtavik.dummycasino.GameRun.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.valtavik.payment.Payment;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The third of the seven packs the fake store sells.
     */
    private static final String PACK3 = GameActivity.SKU_PREFIX + "3";

    /** Registers a Play Store selling the seven packs, starts the game, waits for the inventory. */
    private static GameActivity startWithStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PlayStore store = new PlayStore(app);
        // chipPackList looks each pack up by number, so the order in which they are added does not
        // decide the result.
        for (int i = 7; i >= 1; i--) {
            store.addSku(GameActivity.SKU_PREFIX + i, "inapp", i + ".99", "Pack " + i, "Chips " + i, "EUR");
        }
        // Must match the intent IabHelper resolves and binds, in both action and package, or setup
        // finds no service.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        // Without this ResolveInfo, queryIntentServices comes back empty and setup reports billing
        // unavailable, as in withoutStoreNoPacksAndPurchaseFails.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        // Binding that intent hands the fake store to the connection.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "PlayStore"), store);
        GameActivity activity = GameRun.start();
        // Waits until getProducts returns something other than "{}", the value seen when there is
        // no store.
        await(() -> !"{}".equals(GameActivity.getProducts()));
        return activity;
    }

    private static void idle() {
        // Runs everything queued on the main looper, so work posted there is done before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The purchase with Lua callback id ended in "false" and GameEvent 15, in that order, just now. */
    private static void assertFailed(int callbackId) {
        // The last three calls must be exactly these, in this order; any call recorded after them
        // fails the check.
        List<String> lua = lua();
        assertEquals(List.of("callLuaFunctionWithString " + callbackId + " false", "releaseLuaFunction " + callbackId,
                "callLuaGlobalFunctionWithString onGameEvent 15"), lua.subList(lua.size() - 3, lua.size()));
    }

    @Test
    public void chipPackList() throws Exception {
        startWithStore();

        // Keyed by pack number as a string, "1" to "7", with capitalised field names.
        JSONObject products = new JSONObject(GameActivity.getProducts());
        assertEquals(7, products.length());
        for (int i = 1; i <= 7; i++) {
            JSONObject pack = products.getJSONObject(String.valueOf(i));
            assertEquals(GameActivity.SKU_PREFIX + i, pack.getString("Sku"));
            assertEquals("inapp", pack.getString("Type"));
            assertEquals(i + ".99", pack.getString("Price"));
            assertEquals("Pack " + i, pack.getString("Title"));
            assertEquals("EUR", pack.getString("Code"));
            assertEquals("Chips " + i, pack.getString("Description"));
        }
    }

    @Test
    public void withoutStoreNoPacksAndPurchaseFails() throws Exception {
        // Without startWithStore, no billing service resolves, so setup fails.
        GameRun.start();

        assertEquals("{}", GameActivity.getProducts());
        // Even with billing never set up, the purchase is answered through Lua with false for
        // callback 5 and event 15.
        Payment.payFromGooglePlay(PACK3, 5, "order5");
        idle();
        assertFailed(5);
    }

    @Test
    public void purchaseFailures() throws Exception {
        GameActivity activity = startWithStore();
        ShadowActivity shadow = shadowOf(activity);

        // Cancelled in the store's buy screen.
        Payment.payFromGooglePlay(PACK3, 7, "order7");
        idle();
        // The order id reaches the store as the payload, and the buy screen is launched with the
        // game's RC_REQUEST code.
        assertTrue(log("PlayStore").contains("getBuyIntent com.valtavik.dummycasino " + PACK3 + " inapp payload=order7"));
        assertEquals(GameActivity.RC_REQUEST, shadow.getLastIntentSenderRequest().requestCode);
        // Null data with a cancel: handleActivityResult checks cancel first, so this gives -1005.
        shadow.callOnActivityResult(GameActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
        assertFailed(7);

        // Bought, but the purchase data is not signed by the app's key.
        Payment.payFromGooglePlay(PACK3, 8, "order8");
        idle();
        // RESPONSE_CODE 0 with RESULT_OK passes every earlier check in handleActivityResult, so
        // this case gets as far as signature verification.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + PACK3 + "\",\"purchaseToken\":\"tok8\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        shadow.callOnActivityResult(GameActivity.RC_REQUEST, Activity.RESULT_OK, data);
        assertFailed(8);

        // A SKU the store does not sell: no buy screen at all.
        Payment.payFromGooglePlay(GameActivity.SKU_PREFIX + "99", 9, "order9");
        // The store sells only packs 1 to 7, so getBuyIntent fails for 99 and the failure is
        // reported at once, with no activity result.
        idle();
        assertFailed(9);

        // Nothing was queued by those failures: consuming starts nothing and tells Lua nothing.
        int luaCalls = lua().size();
        Payment.consumeGooglePlaySku(10);
        idle();
        assertFalse(log("PlayStore").stream().anyMatch(m -> m.startsWith("consumePurchase")));
        assertEquals(luaCalls, lua().size());
    }
}
