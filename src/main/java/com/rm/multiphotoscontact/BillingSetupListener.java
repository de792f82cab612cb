package com.rm.multiphotoscontact;

import com.rm.multiphotoscontact.inventory.BillingResponse;
import com.rm.multiphotoscontact.inventory.SingleItemListener;

/**
 * Once billing is set up, asks the store which items are owned.
 */
class BillingSetupListener implements SingleItemListener {
	final MainActivity activity;

	BillingSetupListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemReceived(BillingResponse response) {
		if (response.isSuccess()) {
			activity.billingHelper.queryInventoryAsync(false, null, new InventoryListener(activity));
		}
	}
}
