/*
 * Parses one store listing from its JSON string once, at construction, into read-only fields, and
 * keeps the raw string for toString.
 */
package com.valtavik.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one SKU, parsed from a DETAILS_LIST JSON string.
 */
public class SkuDetails {
    private final String json;
    private final String sku;
    private final String type;
    private final String price;
    private final String title;
    private final String description;
    private final String code;

    SkuDetails(String jsonSkuDetails) throws JSONException {
        json = jsonSkuDetails;
        // Invalid JSON throws JSONException to the caller. A missing field reads as an empty
        // string rather than null, so no getter returns null for a field the store omitted.
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
        // Exposed through getCode.
        code = o.optString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The price's ISO 4217 currency code (price_currency_code). */
    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
