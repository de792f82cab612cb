/*
 * Callback that receives a billing response and the purchase it concerns.
 */
package com.rm.multiphotoscontact.inventory;

public interface PurchaseListener {
    public void onPurchaseUpdated(BillingResponse response, BillingPurchase purchase);
}
