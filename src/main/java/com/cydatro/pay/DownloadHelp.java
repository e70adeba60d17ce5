/*
 * Copies the body fetched from one URL into a file on a background thread and, when the task was
 * built with install set, opens the system package installer on that file once the copy has
 * succeeded. The constructor fixes the URL, the target path and the install choice before execute
 * runs. Static helpers check for an active Wi-Fi network, send the installer intent and test
 * whether a path exists.
 */
package com.cydatro.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads an update apk into a file and, when asked, opens the installer on it. */
public class DownloadHelp extends AsyncTask<String, Integer, Boolean> {
	private Activity activity;
	private String url;
	private String filePath;
	private boolean install;

	public DownloadHelp(Activity activity, String url, String filePath, boolean install) {
		this.activity = activity;
		this.url = url;
		this.filePath = filePath;
		this.install = install;
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			File dir = file.getParentFile();
			// Creates missing parent folders so FileOutputStream can open the file; a bare file
			// name with no parent is opened as given.
			if (dir != null && !dir.exists())
				dir.mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				// Copies in chunks of up to 8192 bytes until read returns -1 at end of stream.
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
			}
			// Reached only after the whole body is written and try-with-resources has closed both
			// streams.
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Boolean done) {
		// Runs on the main thread after doInBackground, which is where startActivity must be
		// called from.
		if (done && install)
			installApp(true, filePath, activity);
	}

	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the info is null, which counts as not Wi-Fi.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static void installApp(boolean mustInstall, String filePath, Activity activity) {
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The apk is handed over as a file URI with the package-archive MIME type, which is what
		// routes the intent to the installer.
		install.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
		activity.startActivity(install);
	}

	public static boolean fileIsExists(String filePath) {
		// A directory at that path also counts as existing.
		return new File(filePath).exists();
	}
}
