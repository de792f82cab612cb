/*
 * A PurchaseListener that turns a successful pro purchase report into a call to ProPopupHelper's
 * unlock.
 */
package com.rm.multiphotoscontact;

import com.rm.multiphotoscontact.inventory.BillingPurchase;
import com.rm.multiphotoscontact.inventory.BillingResponse;
import com.rm.multiphotoscontact.inventory.PurchaseListener;

/**
 * Unlocks the pro features when the purchase of the pro item completes.
 */
class PurchaseDoneListener implements PurchaseListener {
	final MainActivity activity;

	PurchaseDoneListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPurchaseUpdated(BillingResponse response, BillingPurchase purchase) {
		// On failure BillingHelper passes a null purchase, so the success test must come first; &&
		// then skips getSku.
		if (response.isSuccess() && MainActivity.SKU_PRO.equals(purchase.getSku())) {
			ProPopupHelper.getInstance().unlock();
		}
	}
}
