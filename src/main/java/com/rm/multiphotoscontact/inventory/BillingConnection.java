/*
 * Finishes BillingHelper's setup once the bind succeeds. It stores the service interface in the
 * helper, checks in-app support at API version 3, and sends at most one BillingResponse to the
 * setup listener. On any failure it leaves the helper's service null, so later calls report
 * billing unavailable.
 */
package com.rm.multiphotoscontact.inventory;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connection to the billing service: once bound, checks that in-app items are supported and tells
 * the setup listener.
 */
class BillingConnection implements ServiceConnection {
    final BillingHelper helper;
    final SingleItemListener listener;

    BillingConnection(BillingHelper helper, SingleItemListener listener) {
        this.helper = helper;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // After dispose() nothing is reported and no service is stored.
        if (helper.disposed) {
            return;
        }
        // No binder (nothing answered the bind) or one from another process: no billing here.
        helper.service = IInAppBillingService.Stub.asInterface(binder);
        if (helper.service == null) {
            listener.onItemReceived(new BillingResponse(BillingHelper.BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        try {
            int response = helper.service.isBillingSupported(BillingHelper.API_VERSION,
                    helper.context.getPackageName(), BillingHelper.ITEM_TYPE_INAPP);
            if (response != 0) {
                // Cleared so that queryInventory and launchPurchaseFlow refuse a service that
                // lacks in-app support.
                helper.service = null;
                listener.onItemReceived(new BillingResponse(response, "Error checking for billing v3 support."));
                return;
            }
        } catch (RemoteException e) {
            helper.service = null;
            listener.onItemReceived(new BillingResponse(BillingHelper.REMOTE_EXCEPTION,
                    "RemoteException while setting up in-app billing."));
            return;
        }
        listener.onItemReceived(new BillingResponse(0, "Setup successful."));
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing it makes later queries and purchases report BILLING_UNAVAILABLE until the
        // service connects again.
        helper.service = null;
    }
}
