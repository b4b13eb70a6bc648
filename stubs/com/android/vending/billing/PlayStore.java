// Stand-in for the Play Store's in-app billing service, for host (Robolectric) runs: sells nothing, signs nothing.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers billing calls from a catalogue of SKUs given with addSku. Nothing is ever owned, so
 * getPurchases is always empty and consumePurchase always answers 8 (item not owned).
 */
public class PlayStore extends IInAppBillingService.Stub {
    private static final String TAG = "PlayStore";
    private final Context context;
    private final Map<String, String> catalogue = new HashMap<String, String>();

    public PlayStore(Context context) {
        this.context = context;
    }

    public PlayStore addSku(String id, String type, String price, String title, String description, String currencyCode) {
        try {
            catalogue.put(id, new JSONObject().put("productId", id).put("type", type).put("price", price)
                    .put("title", title).put("description", description).put("price_currency_code", currencyCode).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        Log.i(TAG, "isBillingSupported " + apiVersion + " " + packageName + " " + type);
        // Only "inapp" gets 0; "subs" gets 3 (billing unavailable), where the Play Store answers 0
        // for subscriptions on devices that support them.
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> ids = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        Log.i(TAG, "getSkuDetails " + packageName + " " + type + " " + ids);
        ArrayList<String> details = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids) {
                // The type argument is ignored, so a "subs" query lists entries of any type, where
                // the Play Store lists only products of that type.
                if (catalogue.containsKey(id)) details.add(catalogue.get(id));
            }
        }
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", 0);
        out.putStringArrayList("DETAILS_LIST", details);
        return out;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "getBuyIntent " + packageName + " " + sku + " " + type + " payload=" + developerPayload);
        Bundle out = new Bundle();
        if (!catalogue.containsKey(sku)) {
            out.putInt("RESPONSE_CODE", 4);
            return out;
        }
        // This intent is not the Play Store's purchase screen; it just carries the SKU and
        // payload.
        Intent buy = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
        // UPDATE_CURRENT: the intents differ only in extras, so without it a later SKU would get
        // the first PendingIntent's extras back.
        out.putInt("RESPONSE_CODE", 0);
        out.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return out;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Log.i(TAG, "getPurchases " + packageName + " " + type + " token=" + continuationToken);
        Bundle out = new Bundle();
        out.putInt("RESPONSE_CODE", 0);
        out.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        out.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        out.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return out;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        Log.i(TAG, "consumePurchase " + packageName + " token=" + purchaseToken + ": not owned");
        return 8;
    }
}
