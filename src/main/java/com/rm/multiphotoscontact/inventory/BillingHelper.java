/*
 * Drives the in-app billing flow around one bound service. startSetup binds, and BillingConnection
 * stores service. queryInventory reads owned items and optional prices, either directly or on a
 * worker thread through queryInventoryAsync. launchPurchaseFlow opens the buy screen, and
 * handleActivityResult turns its answer into a BillingPurchase for the stored listener. service
 * and disposed are volatile because the binder callback, worker threads and the main thread all
 * read them. dispose shares a lock with finishAsyncOperation so that a running query delays the
 * unbind.
 */
package com.rm.multiphotoscontact.inventory;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (API v3): setup, owned items, purchases. No purchase
 * signature is checked: the project holds no store key.
 */
public class BillingHelper {
    static final int API_VERSION = 3;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final int BILLING_UNAVAILABLE = 3;
    /**
     * The negative codes are produced only by this helper, for failures found on its side rather
     * than answers from the store.
     */
    static final int REMOTE_EXCEPTION = -1001;
    static final int BAD_RESPONSE = -1002;
    static final int SEND_INTENT_FAILED = -1004;
    static final int USER_CANCELLED = -1005;

    final Context context;
    /**
     * Null before setup and after a failed support check, a disconnect or dispose; readers copy it
     * to a local first.
     */
    volatile IInAppBillingService service;
    volatile boolean disposed = false;
    BillingConnection connection;
    /**
     * True only after a successful bindService and before unbind runs, so unbindService is called
     * at most once per bind.
     */
    boolean bound = false;
    boolean asyncInProgress = false;
    /**
     * Request code and listener of the purchase waiting for handleActivityResult; the listener is
     * null when no purchase is pending.
     */
    int purchaseRequestCode;
    PurchaseListener purchaseListener;

    public BillingHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public void startSetup(SingleItemListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        connection = new BillingConnection(this, listener);
        // bindService returns false when nothing in the store package answers this intent. The
        // listener then hears at once, not through BillingConnection.
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            listener.onItemReceived(new BillingResponse(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public Inventory queryInventory(boolean querySkuDetails, List moreSkus) throws InventoryException {
        // Copied once, so a dispose or disconnect on another thread between the null check and the
        // calls cannot cause a NullPointerException.
        IInAppBillingService store = service;
        if (store == null) {
            throw new InventoryException(BILLING_UNAVAILABLE, "Billing service unavailable.");
        }
        Inventory inventory = new Inventory();
        try {
            Bundle owned = store.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            int response = owned.getInt("RESPONSE_CODE");
            if (response != 0) {
                throw new InventoryException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The data and signature lists are parallel: entry i of each describes the same
            // purchase.
            for (int i = 0; i < data.size(); i++) {
                inventory.addPurchase(new BillingPurchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
            }
            if (querySkuDetails) {
                // Prices are asked for every owned id plus each extra id not already listed; for
                // example, owned [pro] and moreSkus [pro, x] query [pro, x].
                ArrayList<String> skus = new ArrayList<String>(inventory.getIdsByType(ITEM_TYPE_INAPP));
                if (moreSkus != null) {
                    for (Object sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            // moreSkus is a raw List, so each entry is cast; a non-String entry
                            // throws ClassCastException.
                            skus.add((String) sku);
                        }
                    }
                }
                Bundle query = new Bundle();
                query.putStringArrayList("ITEM_ID_LIST", skus);
                Bundle details = store.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
                response = details.getInt("RESPONSE_CODE");
                if (response != 0) {
                    throw new InventoryException(response, "Error refreshing inventory (querying prices of items).");
                }
                for (String json : details.getStringArrayList("DETAILS_LIST")) {
                    inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                }
            }
        } catch (RemoteException e) {
            throw new InventoryException(REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new InventoryException(BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    /**
     * Queries on a background thread; the listener hears on the main thread, unless disposed by then.
     */
    public synchronized void queryInventoryAsync(boolean querySkuDetails, List moreSkus, PairListener listener) {
        // Set under the lock dispose takes, so a dispose while the query thread runs leaves the
        // unbind to finishAsyncOperation.
        asyncInProgress = true;
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new RefreshTask(this, querySkuDetails, moreSkus, listener, handler)).start();
    }

    /**
     * A dispose() during the query left the service bound for it; it is released now.
     */
    synchronized void finishAsyncOperation() {
        asyncInProgress = false;
        if (disposed) {
            unbind();
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseListener listener) {
        IInAppBillingService store = service;
        if (store == null) {
            listener.onPurchaseUpdated(new BillingResponse(BILLING_UNAVAILABLE, "Billing service unavailable."), null);
            return;
        }
        try {
            Bundle buy = store.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, "");
            int response = buy.getInt("RESPONSE_CODE");
            if (response != 0) {
                listener.onPurchaseUpdated(new BillingResponse(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            // Stored only after the buy intent is obtained, so a RemoteException from getBuyIntent
            // leaves no pending purchase behind.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException e) {
            listener.onPurchaseUpdated(new BillingResponse(REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow."), null);
        } catch (IntentSender.SendIntentException e) {
            // Launching failed after the listener was stored, so it is cleared here and no later
            // result is taken for it.
            purchaseListener = null;
            listener.onPurchaseUpdated(new BillingResponse(SEND_INTENT_FAILED, "Failed to send intent."), null);
        }
    }

    /**
     * Takes the purchase screen's result; false when the request code is not the purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener check also rejects results when no purchase is pending, such as requestCode
        // 0 while purchaseRequestCode still holds its default 0.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseListener listener = purchaseListener;
        // Cleared before the listener runs, so each purchase is reported only once even if a
        // result arrives again.
        purchaseListener = null;
        // A missing intent counts as response 0, so the outcome rests on resultCode and the
        // purchase data.
        int response = data == null ? 0 : data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || response != 0) {
            // For example, a cancelled screen with response 0 becomes USER_CANCELLED, while a
            // store error code is passed on as it is.
            listener.onPurchaseUpdated(new BillingResponse(response != 0 ? response : USER_CANCELLED,
                    "Purchase not completed."), null);
        } else if (purchaseData == null) {
            // RESULT_OK with response 0 but no purchase data, as when the intent itself is null,
            // counts as a bad response.
            listener.onPurchaseUpdated(new BillingResponse(BAD_RESPONSE, "No purchase data in purchase result."), null);
        } else {
            try {
                BillingPurchase purchase = new BillingPurchase(ITEM_TYPE_INAPP, purchaseData,
                        data.getStringExtra("INAPP_DATA_SIGNATURE"));
                listener.onPurchaseUpdated(new BillingResponse(0, "Success"), purchase);
            } catch (JSONException e) {
                listener.onPurchaseUpdated(new BillingResponse(BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Stops all reports; the service is released now, or when a running query ends.
     */
    public synchronized void dispose() {
        // Set first so that a connection callback that has not yet run reports nothing.
        disposed = true;
        service = null;
        if (!asyncInProgress) {
            unbind();
        }
    }

    void unbind() {
        if (bound) {
            bound = false;
            context.unbindService(connection);
        }
    }
}
