/*
 * Robolectric tests of PayManager's update helpers: downloading an apk from a local HTTP server
 * into the app's files folder, opening the package installer on it, the Wi-Fi check, and the
 * DownloadManager route whose completion broadcast opens the installer only for its own download
 * id. The copy runs on another thread, so tests poll for its result.
 */
package com.cydatro.pay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.android.vending.billing.StoreService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * Body served at /app.apk; its length tells the test when the download is complete.
	 */
	private static final byte[] APK = {'P', 'K', 3, 4, 42};

	private MainActivity activity;
	private PayServer server;

	@Before
	public void setUp() throws Exception {
		activity = StartTest.start(new StoreService());
		server = new PayServer();
		server.server.createContext("/app.apk", exchange -> {
			// Sends the exact length so the client reads the body to its end.
			exchange.sendResponseHeaders(200, APK.length);
			OutputStream out = exchange.getResponseBody();
			out.write(APK);
			out.close();
		});
	}

	@After
	public void tearDown() {
		server.server.stop(0);
	}

	/** Waits until the activity starts something, running the main thread's tasks meanwhile. */
	private Intent awaitStarted() throws InterruptedException {
		// Polls about ten seconds, idling the main looper each time so onPostExecute can run and
		// start the installer.
		for (int i = 0; i < 200; i++) {
			shadowOf(getMainLooper()).idle();
			Intent started = shadowOf(activity).getNextStartedActivity();
			if (started != null)
				return started;
			Thread.sleep(50);
		}
		return null;
	}

	private static void assertInstaller(File apk, Intent installer) {
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk), installer.getData());
	}

	@Test
	public void updateDownloadsAndInstalls() throws Exception {
		// Where PayManager saves the apk: update/game.apk under the app's files dir.
		File apk = new File(activity.getFilesDir(), "update/game.apk");
		// isFileExit answers "1" or "0".
		assertEquals("0", PayManager.isFileExit(apk.getPath()));
		PayManager.downloadApk(server.addr() + "app.apk");
		shadowOf(getMainLooper()).idle();
		// Waits until the file reaches the body's length, since the copy runs off the main thread.
		for (int i = 0; i < 200 && apk.length() < APK.length; i++)
			Thread.sleep(50);
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		assertEquals("1", PayManager.isFileExit(apk.getPath()));

		apk.delete();
		// Unlike downloadApk, this also opens the installer once the copy finishes.
		PayManager.downloadInstallApk(server.addr() + "app.apk");
		assertInstaller(apk, awaitStarted());
		assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
		// Opens the installer on the saved apk again without downloading.
		PayManager.installApk("1");
		assertInstaller(apk, shadowOf(activity).getNextStartedActivity());

		// Robolectric starts with no active Wi-Fi network, so "0".
		assertEquals("0", PayManager.isWifi());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED));
		assertEquals("1", PayManager.isWifi());
	}

	@Test
	public void systemDownloadOpensTheInstallerForItsOwnIdOnly() {
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		PayManager.download("http://127.0.0.1/game.apk");
		shadowOf(getMainLooper()).idle();
		// Robolectric's download manager numbers requests from 0, so request 0 is the one
		// PayManager enqueued.
		assertEquals(Uri.parse("http://127.0.0.1/game.apk"), shadowOf(shadowOf(manager).getRequest(0)).getUri());
		Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// A completion for another id, 5, must be ignored.
		activity.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 5L));
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(getMainLooper()).idle();
		Intent installer = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The installer receives the request's destination URI.
		assertEquals(shadowOf(shadowOf(manager).getRequest(0)).getDestination(), installer.getData());

		PayManager.releaseDownload();
		// The intent still carries the matching id 0, yet after releaseDownload nothing opens.
		activity.sendBroadcast(complete);
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
