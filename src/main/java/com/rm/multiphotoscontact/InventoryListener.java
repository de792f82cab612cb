package com.rm.multiphotoscontact;

import com.rm.multiphotoscontact.inventory.BillingResponse;
import com.rm.multiphotoscontact.inventory.Inventory;
import com.rm.multiphotoscontact.inventory.PairListener;

/**
 * Unlocks the pro features when the store reports the pro item owned.
 */
class InventoryListener implements PairListener {
	final MainActivity activity;

	InventoryListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPairReceived(BillingResponse response, Inventory inventory) {
		if (response.isSuccess() && inventory.hasPurchase(MainActivity.SKU_PRO)) {
			ProPopupHelper.getInstance().unlock();
		}
	}
}
