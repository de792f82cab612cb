/*
 * Parses one product's details JSON into fields and keeps the raw JSON for toString.
 */
package com.rm.multiphotoscontact.inventory;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String type;
    String price;
    String title;
    String description;
    String productId;
    String json;
    String sku;

    public SkuDetails(String skuType, String jsonSkuDetails) throws JSONException {
        // The first argument is stored in sku, while type is read from the JSON.
        this.sku = skuType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(this.json);
        // optString yields an empty string for a missing key, so absent fields never throw; only
        // malformed JSON raises JSONException.
        this.productId = o.optString("productId");
        this.type = o.optString("type");
        this.price = o.optString("price");
        this.title = o.optString("title");
        this.description = o.optString("description");
    }

    public String getProductId() {
        return this.productId;
    }

    public String toString() {
        return "SkuDetails:" + this.json;
    }
}
