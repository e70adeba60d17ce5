/*
 * Builds a form-encoded body from name/value pairs and posts it to a URL, returning the trimmed
 * response text. Pairs accumulate in one builder that post2 does not reset, so a later post2 on
 * the same instance sends every pair added so far.
 */
package com.sinyuee.modules.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Client for the game's payment server: collects form parameters and posts them. */
public class Connect2CS {
	private final StringBuilder params = new StringBuilder();

	public void addParam(String name, String value) {
		try {
			// Puts '&' before every pair but the first; e.g. addParam("a","1") then
			// addParam("b","x y") gives a=1&b=x+y.
			if (params.length() > 0)
				params.append('&');
			// A null value is sent as an empty value, "name=".
			params.append(URLEncoder.encode(name, "UTF-8")).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}

	public void addParam(String name, int value) {
		addParam(name, String.valueOf(value));
	}

	/** Posts the parameters form-encoded and returns the response body; "" when the request fails. */
	public String post2(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;)
				body.write(buffer, 0, n);
			in.close();
			// Trimming drops whitespace around the answer, such as a trailing newline, so callers
			// can compare it directly.
			return body.toString("UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			// An HTTP error status makes getInputStream throw, so that also yields "".
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
