/*
 * Robolectric tests of the ad calls PayManager offers: the banner, the interstitial and the
 * rewarded video. Each test starts MainActivity with a new StoreService, then idles the main
 * looper after each call so work posted there has run before the asserts.
 */
package com.cydatro.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import com.android.vending.billing.StoreService;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	private MainActivity activity;

	@Before
	public void setUp() {
		activity = StartTest.start(new StoreService());
	}

	private View lastContentChild() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner is expected to be the last child added to the content frame.
		return content.getChildAt(content.getChildCount() - 1);
	}

	@Test
	public void bannerShowsHidesAndShowsAgainTheSameView() {
		PayManager.showBanner();
		shadowOf(getMainLooper()).idle();
		View banner = lastContentChild();
		assertTrue(banner instanceof AdView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		PayManager.hideBanner();
		shadowOf(getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());
		PayManager.showBanner();
		shadowOf(getMainLooper()).idle();
		// Showing again must reuse the hidden banner rather than add another; the content frame
		// holds only that one view.
		assertSame(banner, lastContentChild());
		assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		assertEquals(View.VISIBLE, banner.getVisibility());
	}

	@Test
	public void interstitialLoadsWhenMissingAndQueuesTheNextOnClose() {
		// Reads GPay's private field by name, so renaming that field breaks this test.
		InterstitialAd ad = ReflectionHelpers.getField(PayManager.gpay, "mInterstitialAd");
		PayManager.showFull();
		shadowOf(getMainLooper()).idle();
		assertTrue(ad.isLoaded());
		PayManager.showFull();
		// Running just one task performs the show, leaving the ad unloaded; the idle that follows
		// runs the reload queued when it closed.
		shadowOf(getMainLooper()).runOneTask();
		assertFalse(ad.isLoaded());
		shadowOf(getMainLooper()).idle();
		assertTrue(ad.isLoaded());
	}

	@Test
	public void videoIsPlayableAndAPlayIsReportedOnce() {
		assertEquals(1, PayManager.gpay.hasVideo());
		PayManager.gpay.showVideo();
		// A finished play is reported once; the next call gives 0.
		assertEquals(1, PayManager.gpay.getIsVideoPlayed());
		assertEquals(0, PayManager.gpay.getIsVideoPlayed());
	}
}
