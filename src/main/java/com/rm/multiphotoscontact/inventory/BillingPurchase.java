/*
 * Parses the store's purchase JSON into fields at construction. getSku returns the productId that
 * PurchaseDoneListener compares with the pro item.
 */
package com.rm.multiphotoscontact.inventory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the purchase data JSON and its signature.
 */
public class BillingPurchase {
    String itemType;
    String orderId;
    String packageName;
    String sku;
    long purchaseTime;
    int purchaseState;
    String developerPayload;
    String token;
    String json;
    String signature;

    public BillingPurchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.json = jsonPurchaseInfo;
        // Only malformed JSON throws. A missing key gives an empty string or zero from the opt
        // getters; for example, {"productId":"pro"} yields sku pro and an empty orderId.
        JSONObject o = new JSONObject(this.json);
        this.orderId = o.optString("orderId");
        this.packageName = o.optString("packageName");
        this.sku = o.optString("productId");
        this.purchaseTime = o.optLong("purchaseTime");
        this.purchaseState = o.optInt("purchaseState");
        this.developerPayload = o.optString("developerPayload");
        this.token = o.optString("purchaseToken");
        this.signature = signature;
    }

    public String getItemType() {
        return this.itemType;
    }

    public String getSku() {
        return this.sku;
    }
}
