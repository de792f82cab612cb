/*
 * Callback that receives a billing response together with an Inventory.
 */
package com.rm.multiphotoscontact.inventory;

public interface PairListener {
    void onPairReceived(BillingResponse msg, Inventory inventory);
}
