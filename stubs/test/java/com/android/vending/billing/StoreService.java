// Stand-in for the store's billing service, handed to MainActivity's bind by a test: answers
// getSkuDetails from the prices the test gives it.
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StoreService extends IInAppBillingService.Stub {
	public final Map<String, String> prices = new HashMap<String, String>();
	public int responseCode = 0;

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", responseCode);
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				if (prices.containsKey(sku))
					details.add(new JSONObject().put("productId", sku).put("price", prices.get(sku)).toString());
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}
}
