/*
 * Exercises device-facing helpers from a launched GameActivity: the feedback mail chooser, the
 * check for and launch of other installed apps, the file and cache paths, a payment channel with
 * no class behind it, and location updates. Results are read from the intents the shadow activity
 * recorded, from the log, and from the calls that reached Lua through GameRun.lua. The location
 * test walks through one sequence of provider states, and each step depends on the state the one
 * before it left.
 */
package com.valtavik.game;

import static android.location.LocationManager.GPS_PROVIDER;
import static com.valtavik.dummycasino.GameRun.log;
import static com.valtavik.dummycasino.GameRun.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.valtavik.dummycasino.GameActivity;
import com.valtavik.dummycasino.GameRun;
import com.valtavik.dummycasino.R;
import com.valtavik.email.MyEamil;
import com.valtavik.payment.Payment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Prefix of a Lua global event line, to which the tests append the event code: 15 for the
     * payment failures and 1 for each location report.
     */
    private static final String EVENT = "callLuaGlobalFunctionWithString onGameEvent ";

    @Test
    public void feedbackMail() {
        GameActivity a = GameRun.start();
        // Even with an empty argument the mail goes to the address from R.string.email, as the
        // assertions below show.
        MyEamil.Action_sendto("");

        Intent chooser = shadowOf(a).getNextStartedActivity();
        Resources res = a.getResources();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(res.getString(R.string.select), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        // The chooser wraps a SENDTO intent whose address, subject and body all come from string
        // resources.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + res.getString(R.string.email), mail.getDataString());
        assertEquals(res.getString(R.string.title), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(res.getString(R.string.content), mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void otherApps() throws Exception {
        GameActivity a = GameRun.start();
        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.poker";
        pm.installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "com.example.poker.Main");
        // The package needs an activity with a MAIN/LAUNCHER filter, and the assertions show that
        // OpenApp starts exactly that component.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);

        assertTrue(AppManager.AppInstall("com.example.poker"));
        assertFalse(AppManager.AppInstall("com.example.none"));
        assertTrue(AppManager.OpenApp("com.example.poker"));
        assertEquals(main, shadowOf(a).getNextStartedActivity().getComponent());
        assertFalse(AppManager.OpenApp("com.example.none"));
        // A failed OpenApp returns false and starts nothing, so the queue of started activities
        // stays empty.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void filePaths() {
        GameActivity a = GameRun.start();
        assertEquals(a.getFilesDir().getAbsolutePath(), FileStreamPathUtil.getAppFilesPath());
        assertEquals(a.getCacheDir().getAbsolutePath(), FileStreamPathUtil.getAppCachePath());
    }

    @Test
    public void paymentChannelWithoutClass() {
        GameRun.start();
        // Clearing after the launch lets the Lua list below be compared exactly.
        ShadowLog.clear();
        // Pay is called once on the initialised channel 3 and once on channel 4, and each call
        // sends event 15. The log holds both messages, but the check does not fix which call wrote
        // which.
        Payment.init(3);
        Payment.pay(3, "pack1", "info", "");
        Payment.pay(4, "pack1", "info", "");

        assertEquals(List.of(EVENT + 15, EVENT + 15), lua());
        assertTrue(log("payment").containsAll(List.of("payment is null", "purchaseChannel missmatch")));
    }

    @Test
    public void location() {
        GameActivity a = GameRun.start();
        ShadowLocationManager lm =
                shadowOf((LocationManager) a.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // First no enabled provider, then a cached fix, then a fix that comes later.
        for (String provider : List.of(GPS_PROVIDER, "network", "passive")) {
            lm.setProviderEnabled(provider, false);
        }
        ShadowLog.clear();

        GameLocation.startUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        // With every provider disabled, the first request still sends event 1 and reports 0, 0.
        assertLocation(1, 0, 0);

        lm.setProviderEnabled(GPS_PROVIDER, true);
        lm.setLastKnownLocation(GPS_PROVIDER, fix(48.5, 2.25));
        GameLocation.startUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        // A cached GPS fix is reported at once, which makes the second event.
        assertLocation(2, 48.5f, 2.25f);

        // No cached fix: nothing until one arrives. Asked twice, one listener takes the one fix.
        lm.setLastKnownLocation(GPS_PROVIDER, null);
        GameLocation.startUpdate();
        GameLocation.startUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        // Two requests made with no cached fix send nothing yet, so the count stays at 2.
        assertEquals(2, lua().size());
        lm.simulateLocation(fix(-33.75, 151.5));
        shadowOf(Looper.getMainLooper()).idle();
        // The live fix is reported once, as the third event.
        assertLocation(3, -33.75f, 151.5f);
        lm.simulateLocation(fix(10.5, 20.5));
        shadowOf(Looper.getMainLooper()).idle();
        // The second fix changes neither the count nor the coordinates.
        assertLocation(3, -33.75f, 151.5f);
    }

    /**
     * Builds a GPS fix holding only latitude and longitude. Values such as -33.75 and 151.5 are
     * exact in float, so they survive the conversion unchanged.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static void assertLocation(int events, float latitude, float longitude) {
        assertEquals(events, lua().size());
        // Every Lua line so far must be location event 1, so any other event fails the check.
        assertTrue(lua().stream().allMatch((EVENT + 1)::equals));
        // A zero delta compares exactly, which works only because the fixes use values a float
        // holds without rounding.
        assertEquals(latitude, GameLocation.getLatitude(), 0);
        assertEquals(longitude, GameLocation.getLongitude(), 0);
    }
}
