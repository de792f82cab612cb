/*
 * Holds the known SKU details and purchases, each in a HashMap keyed by product id or by SKU.
 * Package code fills it through the add methods, and callers query purchases by SKU.
 */
package com.rm.multiphotoscontact.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> skuDetails;
    Map<String, BillingPurchase> purchases;

    Inventory() {
        this.skuDetails = new HashMap();
        this.purchases = new HashMap();
    }

    public BillingPurchase getPurchase(String sku) {
        return (BillingPurchase) this.purchases.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return this.purchases.containsKey(sku);
    }

    /**
     * Collects the SKUs of purchases whose item type equals the given type, in the HashMap's
     * unspecified order.
     */
    List<String> getIdsByType(String type) {
        List<String> res = new ArrayList();
        for (BillingPurchase p : this.purchases.values()) {
            if (p.getItemType().equals(type)) {
                res.add(p.getSku());
            }
        }
        return res;
    }

    void addSkuDetails(SkuDetails details) {
        // Details with the same product id replace the earlier ones.
        this.skuDetails.put(details.getProductId(), details);
    }

    void addPurchase(BillingPurchase purchase) {
        // A second purchase with the same SKU replaces the first.
        this.purchases.put(purchase.getSku(), purchase);
    }
}
