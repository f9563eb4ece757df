/*
 * Keeps two in-memory maps keyed by SKU, one of product details and one of purchases. They are
 * filled through addSkuDetails and addPurchase and read back by SKU or by item type. Adding a
 * second entry with the same SKU replaces the first.
 */
package com.ixlavik.mb.android.google.pay.gutil;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Inventory {

    Map<String , SkuDetails> skuDetailsMap;
    Map<String, Purchase> purchaseMap;


    Inventory() {
        skuDetailsMap = new HashMap<String, SkuDetails>();
        purchaseMap = new HashMap<String, Purchase>();
    }

    private SkuDetails getSkuDetails(String sku){
        Log.e("mSkuMap",skuDetailsMap.toString());
        return skuDetailsMap.get(sku);};

    public final Purchase getPurchase(String sku){return purchaseMap.get(sku);};

    public final boolean hasPurchase(String sku){return purchaseMap.containsKey(sku);};

    private boolean hasDetails(String sku){return skuDetailsMap.containsKey(sku);};

    private void erasePurchase(String sku) {
        if(purchaseMap.containsKey(sku)){
            purchaseMap.remove(sku);
        }
    }

    private List<String> getAllPurchasedSkus(){return new ArrayList<String>(purchaseMap.keySet());};

    /**
     * Walks every stored purchase and keeps the SKUs whose itemType equals the argument, so an
     * unknown type gives an empty list.
     */
    final List<String> getSkusByType(String itemType){
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            if (p.itemType.equals(itemType)) result.add(p.sku);
        }
        return result;
    };

    /**
     * Returns a new list, so the caller can change it without touching the map.
     */
    public final List<Purchase> getAllPurchases(){return new ArrayList<Purchase>(purchaseMap.values());};

    public final void addSkuDetails(SkuDetails d) {
        skuDetailsMap.put(d.getSku(), d);
    };

    final void addPurchase(Purchase p){purchaseMap.put(p.sku, p);};
}
