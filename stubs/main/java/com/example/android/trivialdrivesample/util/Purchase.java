// Stand-in for the store billing helper's purchase: the store's purchase JSON and its signature.
package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public String mjson;
	public String msign;
	String mSku;
	String mDeveloperPayload;

	/**
	 * Takes no item type, unlike the store helper's Purchase.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mjson = jsonPurchaseInfo;
		msign = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String toString() {
		return "Purchase: " + mjson;
	}
}
