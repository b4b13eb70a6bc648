package com.valtavik.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases (signature-checked) and SKU details, as returned by an inventory query.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    private final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    /** Returns the owned purchase of the given SKU, or null. */
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    /** Returns the details of the given SKU, or null if the store did not return them. */
    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }

    void addPurchase(Purchase p) {
        purchaseMap.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails d) {
        skuMap.put(d.getSku(), d);
    }
}
