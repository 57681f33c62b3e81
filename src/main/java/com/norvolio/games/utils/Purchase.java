/*
 * Parses the billing service's JSON once, in the constructor, and keeps the raw text for toString.
 * Malformed JSON throws JSONException, which IabHelper reports as -1000.
 */
package com.norvolio.games.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service describes it in JSON.
 */
public class Purchase {
	private String mOriginalJson;
	private String mSku;
	private String mDeveloperPayload;
	private String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// optString returns an empty string for a missing key, so the getters never return null.
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + mOriginalJson;
	}
}
