// Stand-in for the Play store app's in-app billing service: a store that answers unpaid. Nothing is
// owned and every buy ends cancelled, unless a test's own call reports an item owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class StandInBillingService extends Service {
    static final String ITEM_TYPE_INAPP = "inapp";
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_ERROR = 6;

    /** Item id -> purchase time of the items the store reports owned; filled only by tests. */
    private static final Map<String, Long> owned = new LinkedHashMap<String, Long>();

    /** For tests only: the store reports this item owned from now on. */
    public static synchronized void reportOwnedForTest(String sku) {
        owned.put(sku, System.currentTimeMillis());
    }

    /** For tests only: back to owning nothing. */
    public static synchronized void resetForTest() {
        owned.clear();
    }

    static synchronized Map<String, Long> ownedItems() {
        return new LinkedHashMap<String, Long>(owned);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new StoreBinder();
    }

    class StoreBinder extends IInAppBillingService.Stub {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return apiVersion >= 3 && ITEM_TYPE_INAPP.equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
        }

        /** The store knows no prices: each asked item is listed by its id and type only. */
        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle answer = new Bundle();
            ArrayList<String> details = new ArrayList<String>();
            try {
                // Each entry carries only productId and type, where the real store's entries also
                // give price, title and description.
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    details.add(new JSONObject().put("productId", sku).put("type", type).toString());
                }
            } catch (JSONException e) {
                answer.putInt("RESPONSE_CODE", RESULT_ERROR);
                return answer;
            }
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("DETAILS_LIST", details);
            return answer;
        }

        /** The buy screen behind the intent always ends the purchase cancelled. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Intent buy = new Intent(StandInBillingService.this, StandInPurchaseActivity.class);
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(StandInBillingService.this, 0, buy,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            ArrayList<String> items = new ArrayList<String>();
            ArrayList<String> data = new ArrayList<String>();
            ArrayList<String> signatures = new ArrayList<String>();
            Bundle answer = new Bundle();
            try {
                // The type and continuation token are ignored, so all owned items come in one
                // answer with no INAPP_CONTINUATION_TOKEN, unlike the real store, which can page
                // long lists.
                for (Map.Entry<String, Long> item : ownedItems().entrySet()) {
                    String token = packageName + "." + item.getKey() + "." + item.getValue();
                    items.add(item.getKey());
                    data.add(new JSONObject().put("orderId", "standin." + item.getValue())
                            .put("packageName", packageName).put("productId", item.getKey())
                            .put("purchaseTime", item.getValue()).put("purchaseState", 0)
                            .put("developerPayload", "").put("purchaseToken", token).toString());
                    // The stand-in store holds no signing key.
                    signatures.add("");
                }
            } catch (JSONException e) {
                answer.putInt("RESPONSE_CODE", RESULT_ERROR);
                return answer;
            }
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return answer;
        }
    }
}
