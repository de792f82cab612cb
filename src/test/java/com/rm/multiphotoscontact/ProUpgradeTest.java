package com.rm.multiphotoscontact;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.android.vending.billing.StandInPurchaseActivity;
import com.rm.multiphotoscontact.inventory.BillingHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProUpgradeTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		// The flag is static and outlives each test instance, so an unlock from an earlier test
		// would otherwise carry into this one.
		setUnlocked(false);
		StandInBillingService.resetForTest();
		ContactSettings.releaseInstance();
		TestContacts.register();
		app = RuntimeEnvironment.getApplication();
		TestContacts.addContact(app.getContentResolver(), "Alice Martin", "+33612345678");
	}

	@After
	public void tearDown() throws Exception {
		setUnlocked(false);
		StandInBillingService.resetForTest();
	}

	private static void setUnlocked(boolean unlocked) throws Exception {
		// The field is static, so setBoolean takes null as its target object.
		Field field = ProPopupHelper.class.getDeclaredField("unlocked");
		field.setAccessible(true);
		field.setBoolean(null, unlocked);
	}

	private void registerStore() {
		// Robolectric binds only intents registered like this, so the action and package must
		// match what the app binds with. The no-store test leaves this out so that the bind finds
		// no service.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StandInBillingService.class.getName()),
				Robolectric.setupService(StandInBillingService.class).onBind(bind));
	}

	private static boolean querying(BillingHelper helper) {
		try {
			// The tests wait until this field reads false, meaning the helper has no async
			// operation running.
			Field field = BillingHelper.class.getDeclaredField("asyncInProgress");
			field.setAccessible(true);
			return field.getBoolean(helper);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Gives the free limit's number of other contacts a setting, then opens Alice and asks for a photo. */
	private ContactAction openAliceAtLimit() {
		ContactSettings store = ContactSettings.getInstance(app);
		// Each number is distinct from Alice's: a free limit of 3 gives +33610000000 through
		// +33610000002, so Alice would be one past the limit.
		for (int i = 0; i < ProPopupHelper.freeLimit; i++) {
			store.putSetting("+3361000000" + i, i, true, false, 0, 0, "");
		}
		Intent intent = new Intent(app, ContactAction.class).putExtra("rawContactId", 1)
				.putExtra("name", "Alice Martin").putExtra("mobile", "+33612345678");
		ContactAction contact = Robolectric.buildActivity(ContactAction.class, intent).setup().get();
		contact.takeFromGallery();
		return contact;
	}

	/** Clicks yes on the upgrade popup that the contact screen's result brings. */
	private void confirmUpgrade(MainActivity activity, ContactAction contact) {
		// Replays the contact screen's finish as the answer to request 1, carrying its result code
		// and intent.
		activity.onActivityResult(1, shadowOf(contact).getResultCode(), shadowOf(contact).getResultIntent());
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(popup.isShowing());
		// The popup's text must quote the free limit number.
		assertTrue(String.valueOf(shadowOf(popup).getMessage()).contains(String.valueOf(ProPopupHelper.freeLimit)));
		popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work that the click posted to the main looper, such as starting the purchase,
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unpaidStoreKeepsLimitAndPurchaseEndsLocked() throws Exception {
		registerStore();
		final MainActivity activity = MainActivityTest.launch();
		// Waiting for the startup query to end first keeps a late inventory answer from changing
		// the unlock state after the assert.
		MainActivityTest.waitFor(() -> !querying(activity.billingHelper));
		assertFalse(ProPopupHelper.getInstance().isUnlocked());

		ContactAction contact = openAliceAtLimit();
		assertTrue(contact.isFinishing());
		assertEquals(ContactAction.RESULT_LIMIT_REACHED, shadowOf(contact).getResultCode());
		confirmUpgrade(activity, contact);

		// the store's buy screen answers, and its answer goes back to the app
		ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		assertEquals(10001, buy.requestCode);
		// Sending the pending intent is recorded as a started activity, which the next line picks
		// up to build the store's buy screen.
		buy.send();
		Intent buyScreen = shadowOf(app).getNextStartedActivity();
		StandInPurchaseActivity store = Robolectric.buildActivity(StandInPurchaseActivity.class, buyScreen).setup().get();
		activity.onActivityResult(buy.requestCode, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		assertFalse(ProPopupHelper.getInstance().isUnlocked());
	}

	@Test
	public void ownedProItemUnlocksAtStartAndLiftsLimit() throws Exception {
		// This must run before the store is bound and the app launched, so that the startup query
		// sees the item as owned.
		StandInBillingService.reportOwnedForTest(MainActivity.SKU_PRO);
		registerStore();
		MainActivityTest.launch();
		MainActivityTest.waitFor(() -> ProPopupHelper.getInstance().isUnlocked());

		ContactAction contact = openAliceAtLimit();
		assertFalse(contact.isFinishing());
		// The contact screen stays open and starts the gallery picker, which shows the limit no
		// longer blocks the photo.
		assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(contact).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void noStoreOnDeviceLeavesPurchaseUnavailable() throws Exception {
		MainActivity activity = MainActivityTest.launch();
		confirmUpgrade(activity, openAliceAtLimit());
		// A null request means no purchase flow was ever started.
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertFalse(ProPopupHelper.getInstance().isUnlocked());
	}
}
