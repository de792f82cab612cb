// Stand-in for the Play store's in-app billing service interface (IInAppBillingService, API v3):
// only the calls BillingHelper makes, with a Stub that hands out a service living in this process.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Answers are Bundles keyed as in the v3 protocol: RESPONSE_CODE (0 = OK), DETAILS_LIST,
 * INAPP_PURCHASE_ITEM_LIST / INAPP_PURCHASE_DATA_LIST / INAPP_DATA_SIGNATURE_LIST and BUY_INTENT.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service in this process, or null: there is no proxy to a service in another process.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // The real AIDL Stub wraps a binder from another process in a forwarding proxy; this
            // stub gives null for it.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
