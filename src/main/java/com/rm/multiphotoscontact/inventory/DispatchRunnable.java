/*
 * Packages a billing response and an inventory; running it passes both to onPairReceived on the
 * callback held by the given RefreshTask.
 */
package com.rm.multiphotoscontact.inventory;

class DispatchRunnable implements Runnable {
    final RefreshTask dispatcher;
    final BillingResponse purchase;
    final Inventory inventory;

    DispatchRunnable(RefreshTask dispatcher, BillingResponse purchase, Inventory inventory) {
        this.dispatcher = dispatcher;
        this.purchase = purchase;
        this.inventory = inventory;
    }

    public void run() {
        this.dispatcher.callback.onPairReceived(this.purchase, this.inventory);
    }
}
