package com.valtavik.dummycasino;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/** Starts GameActivity as the system does and reads what the stand-ins logged. */
public class GameRun {
    /** Launches a fresh GameActivity; billing state is static, so it starts empty. */
    public static GameActivity start() {
        GameActivity.skuDetailList.clear();
        GameActivity.purchaseList.clear();
        GameActivity.isInConsume = false;
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    public static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** What reached Lua: function calls and global events, in order. */
    public static List<String> lua() {
        return log("Cocos2dxLuaJavaBridge");
    }

    /** Runs the main looper until the condition holds, for results that come from other threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}
