/*
 * Tests the Google Play purchase path: PayManager.pay opens the store's buy screen, the test
 * answers it as the store would, and GPay checks the purchase with a local PayServer off the main
 * thread, reports through notifyPayOver, which ShadowPayManager records, and consumes it. Each
 * test clears the recorded calls and IabHelper's owned purchases first and stops the server
 * afterwards. E.g. notifyPayOver(2,3,7) when pid 3 is paid and confirmed, (1,3,7) when the server
 * refuses it and (1,3,5) when it never reaches the server.
 */
package com.cydatro.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.StoreService;
import com.example.android.trivialdrivesample.util.IabBroadcastReceiver;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.Purchase;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * SKU that pid 3 maps to.
	 */
	private static final String SKU3 = "com.cydatro.metalsoldier.3";

	private final StoreService store = new StoreService();
	private MainActivity activity;
	private PayServer server;

	@Before
	public void setUp() throws Exception {
		// Static state outlives a test in the same JVM, so it is reset before each one.
		ShadowPayManager.calls.clear();
		IabHelper.owned.clear();
		activity = StartTest.start(store);
		server = new PayServer();
	}

	@After
	public void tearDown() {
		server.server.stop(0);
	}

	/** The engine asks to pay for pid 3; returns the store's buy screen request. */
	private ShadowActivity.IntentForResult pay(String device) {
		// Order id "order-1" is both the buy screen's developer payload and what the server check
		// sends; 42 and the device id reach the server as id and sid.
		PayManager.pay(42, 3, device, server.addr(), "order-1");
		shadowOf(getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private void answer(ShadowActivity.IntentForResult buy, int resultCode, String payload) throws Exception {
		// Builds the purchase JSON as the store returns it, echoing the requested SKU with the
		// payload the test chooses.
		String json = new JSONObject().put("productId", buy.intent.getStringExtra("ITEM_ID"))
				.put("developerPayload", payload).put("purchaseToken", "token-1").toString();
		shadowOf(activity).receiveResult(buy.intent, resultCode,
				new Intent().putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", "sig-1"));
	}

	/** Waits for checkPay's server call to end in notifyPayOver, then runs the consume. */
	private static String awaitPayOver() throws InterruptedException {
		// Polls up to 200 times 50 ms, about ten seconds, because the server check runs on another
		// thread.
		for (int i = 0; i < 200; i++) {
			List<String> calls = new ArrayList<String>(ShadowPayManager.calls);
			if (!calls.isEmpty() && calls.get(calls.size() - 1).startsWith("notifyPayOver")) {
				// Idling runs the consume posted to the main looper after notifyPayOver.
				shadowOf(getMainLooper()).idle();
				return calls.get(calls.size() - 1);
			}
			Thread.sleep(50);
		}
		// Returned instead of a call so the failing assertEquals shows that none arrived.
		return "no notifyPayOver";
	}

	@Test
	public void paidPurchaseIsCheckedWithTheServerAndConsumed() throws Exception {
		ShadowActivity.IntentForResult buy = pay("device-1");
		assertEquals(GPay.RC_REQUEST, buy.requestCode);
		assertEquals(SKU3, buy.intent.getStringExtra("ITEM_ID"));
		assertEquals("order-1", buy.intent.getStringExtra("DEVELOPER_PAYLOAD"));
		answer(buy, Activity.RESULT_OK, "order-1");
		assertEquals("notifyPayOver(2,3,7)", awaitPayOver());
		assertEquals("42", server.received.get("id"));
		assertEquals("device-1", server.received.get("sid"));
		assertEquals("order-1", server.received.get("order"));
		assertEquals("1001", server.received.get("source"));
		assertEquals("3", server.received.get("type"));
		// other joins the purchase JSON and its signature with "_x_x_".
		assertTrue(server.received.get("other").endsWith("\"purchaseToken\":\"token-1\"}_x_x_sig-1"));
		// The purchase was consumed, so the device owns nothing.
		assertTrue(IabHelper.owned.isEmpty());
	}

	@Test
	public void serverRefusalIsReportedWith7() throws Exception {
		// An empty device id leads to the server refusal this test expects.
		answer(pay(""), Activity.RESULT_OK, "order-1");
		assertEquals("notifyPayOver(1,3,7)", awaitPayOver());
	}

	@Test
	public void cancelledForeignPayloadOrBusyFlowIsReportedWith5() throws Exception {
		answer(pay("device-1"), Activity.RESULT_CANCELED, "order-1");
		answer(pay("device-1"), Activity.RESULT_OK, "order-2");
		// This pay is left unanswered, so the next finds the helper's purchase flow still running
		// and fails with 5.
		pay("device-1");
		pay("device-1");
		assertEquals(Arrays.asList("notifyPayOver(1,3,5)", "notifyPayOver(1,3,5)", "notifyPayOver(1,3,5)"),
				ShadowPayManager.calls);
	}

	@Test
	public void leftoverPurchasesAreConsumedAfterSetupAndOnEachUpdate() throws Exception {
		// A purchase owned before start must be consumed once setup finishes.
		IabHelper.owned.put(SKU3, new Purchase("{\"productId\":\"" + SKU3 + "\"}", "sig"));
		StartTest.start(store);
		assertTrue(IabHelper.owned.isEmpty());
		IabHelper.owned.put(SKU3, new Purchase("{\"productId\":\"" + SKU3 + "\"}", "sig"));
		// The purchases-updated broadcast makes GPay query and consume again.
		activity.sendBroadcast(new Intent(IabBroadcastReceiver.ACTION));
		shadowOf(getMainLooper()).idle();
		assertTrue(IabHelper.owned.isEmpty());
	}

	@Test
	public void pricesAndProductFacts() {
		store.prices.put("com.cydatro.metalsoldier.1", "$0.99");
		store.prices.put("com.cydatro.metalsoldier.7", "$9.99");
		store.prices.put("com.other.sku", "$1.00");
		// Prices of metalsoldier.1 to .8 joined by '|', empty where the store gave none; other
		// SKUs are left out.
		assertEquals("$0.99||||||$9.99|", PayManager.gpay.getPayPrice());
		// A non-zero store response, or no bound service, gives "".
		store.responseCode = 6;
		assertEquals("", PayManager.gpay.getPayPrice());
		PayManager.gpay.setMservice(null);
		assertEquals("", PayManager.gpay.getPayPrice());

		pay("device-1");
		// After pay for pid 3, the current product is metalsoldier.3, worth 108 with the
		// description shown.
		assertEquals(SKU3, PayManager.gpay.getPayId());
		assertEquals("1080 diamond send 50", PayManager.gpay.getPayDes());
		assertEquals(108f, PayManager.gpay.getPayMoney(), 0f);
	}
}
