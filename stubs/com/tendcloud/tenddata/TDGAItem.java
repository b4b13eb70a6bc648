// Stand-in for TalkingData's item tracking: each call logs what it would send.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {
    public static void onPurchase(String itemId, int number, double price) {
        Log.i(TalkingDataGA.TAG, "item onPurchase " + itemId + " " + number + " " + price);
    }

    public static void onUse(String itemId, int number) {
        Log.i(TalkingDataGA.TAG, "item onUse " + itemId + " " + number);
    }
}
