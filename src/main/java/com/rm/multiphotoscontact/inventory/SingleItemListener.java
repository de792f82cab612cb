/*
 * Callback that receives a single billing response.
 */
package com.rm.multiphotoscontact.inventory;

public interface SingleItemListener {
    void onItemReceived(BillingResponse response);
}
