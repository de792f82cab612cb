/*
 * Runnable that queries the billing inventory and posts the outcome back through the given
 * Handler, so the callback runs on that handler's thread.
 */
package com.rm.multiphotoscontact.inventory;

import android.os.Handler;

import java.util.List;

class RefreshTask implements Runnable {
    final BillingHelper loader;
    final boolean forceRefresh;
    final List items;
    final PairListener callback;
    final Handler handler;

    RefreshTask(BillingHelper ibs, boolean refresh, List skus, PairListener cb, Handler hdlr) {
        loader = ibs;
        forceRefresh = refresh;
        items = skus;
        callback = cb;
        handler = hdlr;
    }

    @Override
    public void run() {
        Inventory inventory = null;

        // The status defaults to response 0 with a success message and is replaced only by a
        // thrown InventoryException's status.
        BillingResponse status = new BillingResponse(0,
                "Inventory refresh successful.");

        try {
            inventory = loader.queryInventory(forceRefresh, items);
        } catch (InventoryException ex) {
            status = ex.getStatus();
        }

        // Runs on both the success path and the failure path, before the result is dispatched.
        loader.finishAsyncOperation();
        // The result is dropped once the helper is disposed or when there is no callback;
        // inventory stays null when the query failed.
        if(loader.disposed==false && callback != null)
            handler.post(new DispatchRunnable(this, status, inventory));
    }
}
