/*
 * Starts MainActivity under Robolectric with a given StoreService as the billing service, for the
 * other tests to share, and checks that starting links PayManager, GPay and that service.
 */
package com.cydatro.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.android.vending.billing.StoreService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** Starts MainActivity as the launcher does, with the given store service answering its billing bind. */
	static MainActivity start(StoreService store) {
		// Makes Robolectric answer bindService with store as the binder, so onServiceConnected
		// passes it on to GPay.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		return Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void startJoinsPayManagerGPayAndTheBillingService() {
		StoreService store = new StoreService();
		store.prices.put("com.cydatro.metalsoldier.2", "$4.99");
		MainActivity activity = start(store);
		assertSame(activity, PayManager.activity);
		assertNotNull(PayManager.gpay);
		// Prices come through the bound service: only metalsoldier.2 has one, in the second of
		// eight slots.
		assertEquals("|$4.99||||||", PayManager.gpay.getPayPrice());
	}
}
