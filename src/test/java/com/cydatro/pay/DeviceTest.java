/*
 * Robolectric tests of PayManager's device and web helpers: the payment web page and its close
 * button, version, source id, language and memory answers, permission and signature checks, the
 * market search intent, copying music from external storage and the device info file. Answers come
 * back as strings, e.g. webState "0" while the page is open, "1" when closed by the button and "2"
 * when paid.
 */
package com.cydatro.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import com.android.vending.billing.StoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/**
	 * A page on this URL finishing with is_success=T marks the web payment as paid.
	 */
	private static final String RETURN_URL = "http://service1.paygate.example/api/alipay/return_url.aspx";

	private MainActivity activity;

	@Before
	public void setUp() {
		activity = StartTest.start(new StoreService());
	}

	@Test
	public void webPayPageEndsPaidOnTheReturnPageOrClosedByTheButton() {
		PayManager.showWeb("http://127.0.0.1/pay?order=1");
		assertEquals("http://127.0.0.1/pay?order=1", shadowOf(PayManager.m_webView).getLastLoadedUrl());
		// The close button's image must be 96 pixels wide.
		assertEquals(96, ((BitmapDrawable) PayManager.backButton.getDrawable()).getBitmap().getWidth());
		// View keeps its key listener in a private ListenerInfo object with no getter, so the test
		// reads it by reflection.
		View.OnKeyListener keys = ReflectionHelpers.getField(
				ReflectionHelpers.getField(PayManager.m_webView, "mListenerInfo"), "mOnKeyListener");
		// The page's key listener leaves a delete key unhandled.
		assertFalse(keys.onKey(PayManager.m_webView, KeyEvent.KEYCODE_DEL,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)));
		WebViewClient client = shadowOf(PayManager.m_webView).getWebViewClient();
		// Starting on the return URL and finishing with is_success=T sets webState to "2" and
		// removes the page from the layout.
		client.onPageStarted(PayManager.m_webView, RETURN_URL, null);
		client.onPageFinished(PayManager.m_webView, RETURN_URL + "?is_success=T");
		assertEquals("2", PayManager.webState);
		assertEquals(0, PayManager.m_webLayout.getChildCount());

		PayManager.showWeb("http://127.0.0.1/pay?order=2");
		// Opening another page resets webState to "0"; pressing the close button sets "1" and
		// empties the layout.
		assertEquals("0", PayManager.webState);
		PayManager.backButton.performClick();
		assertEquals("1", PayManager.webState);
		assertEquals(0, PayManager.m_webLayout.getChildCount());
	}

	@Test
	public void deviceAndAppFacts() {
		assertEquals("1.0.3", PayManager.getVersion());
		assertEquals("1001", PayManager.getSourceId());
		// Language codes: simplified Chinese gives "1", Taiwan Chinese "2" and US English "3".
		activity.getResources().getConfiguration().setLocale(Locale.CHINA);
		assertEquals("1", PayManager.getLanguage());
		activity.getResources().getConfiguration().setLocale(Locale.TAIWAN);
		assertEquals("2", PayManager.getLanguage());
		activity.getResources().getConfiguration().setLocale(Locale.US);
		assertEquals("3", PayManager.getLanguage());
		assertTrue(Integer.parseInt(PayManager.getMemory()) > 0);

		// Robolectric grants no permission until the shadow application is told to.
		assertFalse(PayManager.checkPermission(activity, Manifest.permission.ACCESS_WIFI_STATE));
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		assertTrue(PayManager.checkPermission(activity, Manifest.permission.ACCESS_WIFI_STATE));

		// checkMD5 must give String.valueOf of the signing signature's hashCode.
		Signature sign = new Signature("308201");
		// Replaces the signatures of this package in Robolectric's package manager.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
				new Signature[] {sign};
		assertEquals(String.valueOf(sign.hashCode()), PayManager.checkMD5());
	}

	@Test
	public void marketOpensTheGameSearch() {
		PayManager.getMarket();
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=com.cydatro.metalsolider", market.getDataString());
	}

	@Test
	public void musicIsCopiedOnlyWhenAllThreeFilesAreThere() throws Exception {
		// Source folder on external storage and target folder under the app's files dir.
		File from = new File(Environment.getExternalStorageDirectory(), "sinyuee_data");
		File to = new File(activity.getFilesDir(), "sinyuee_data/sound");
		from.mkdirs();
		Files.write(new File(from, "map_bg.mp3").toPath(), new byte[] {1});
		Files.write(new File(from, "battle_bg1.mp3").toPath(), new byte[] {2});
		PayManager.copyExtMusicFile2Data();
		// With battle_bg2.mp3 missing nothing is copied, not even the two files present.
		assertFalse(to.exists());
		Files.write(new File(from, "battle_bg2.mp3").toPath(), new byte[] {3});
		PayManager.copyExtMusicFile2Data();
		// Each copy is checked by its one-byte content, so a file copied to the wrong name fails.
		assertEquals(1, Files.readAllBytes(new File(to, "map_bg.mp3").toPath())[0]);
		assertEquals(2, Files.readAllBytes(new File(to, "battle_bg1.mp3").toPath())[0]);
		assertEquals(3, Files.readAllBytes(new File(to, "battle_bg2.mp3").toPath())[0]);
	}

	@Test
	public void deviceInfoFileIsWrittenWhereItsFolderIs() throws Exception {
		// A relative path, resolved against the test JVM's working directory; the folder is
		// created before writeDeviceInfo runs.
		File dir = new File("data/data/metalsolider");
		File file = new File(dir, "deviceinfo.txt");
		dir.mkdirs();
		try {
			new PayManager().writeDeviceInfo("device-1");
			assertEquals("device-1", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
			// readDeviceInfo is only run here; nothing it gives is checked.
			new PayManager().readDeviceInfo();
		} finally {
			// Deletes the file, then each folder bottom up: metalsolider, data/data, then data; a
			// folder still holding other files stays.
			file.delete();
			dir.delete();
			dir.getParentFile().delete();
			dir.getParentFile().getParentFile().delete();
		}
	}
}
