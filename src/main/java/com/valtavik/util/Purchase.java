/*
 * Holds one purchase record: the raw JSON and its signature as given, plus the SKU and token
 * parsed from that JSON once in the constructor.
 */
package com.valtavik.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase: the store's purchase data JSON and its signature.
 */
public class Purchase {
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String token;

    Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.sku = o.optString("productId");
        // Takes token if present, else purchaseToken, else an empty string; a missing productId
        // likewise gives an empty SKU.
        this.token = o.optString("token", o.optString("purchaseToken"));
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo:" + originalJson;
    }
}
