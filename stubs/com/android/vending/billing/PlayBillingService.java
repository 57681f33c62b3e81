/*
 * Stand-in for Google Play's in-app billing service (a billing service that is Play's part of the
 * phone, not this project's): billing is supported; it owns nothing, and every purchase ends unpaid
 * unless a test's own call to setPaid(true) has made it paid; consuming succeeds only for a
 * purchase it holds. purchaseScreenResult plays Play's purchase screen for a buy intent.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingService extends IInAppBillingService.Stub {

	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;
	private static final int RESULT_BILLING_UNAVAILABLE = 3;
	private static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context mContext;
	/** Owned purchases by token. */
	private final Map<String, JSONObject> mOwned = new LinkedHashMap<String, JSONObject>();
	private boolean mPaid;
	private int mOrders;

	public PlayBillingService(Context context) {
		mContext = context;
	}

	public synchronized void setPaid(boolean paid) {
		mPaid = paid;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Play also accepts "subs"; this stub answers billing unavailable for every type but
		// "inapp".
		return apiVersion >= 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(ACTION_PURCHASE).putExtra("packageName", packageName)
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle bundle = new Bundle();
		// Always OK here, even for an already owned sku, for which Play answers
		// ITEM_ALREADY_OWNED.
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, screen,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return bundle;
	}

	/** The data that the purchase screen hands back: paid, the purchase, now owned; else user canceled. */
	public synchronized Intent purchaseScreenResult(Intent screen) throws JSONException {
		Intent data = new Intent();
		if (!mPaid) {
			return data.putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
		}
		mOrders++;
		JSONObject purchase = new JSONObject().put("orderId", "order." + mOrders)
				.put("packageName", screen.getStringExtra("packageName"))
				.put("productId", screen.getStringExtra("sku"))
				.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
				.put("developerPayload", screen.getStringExtra("developerPayload"))
				.put("purchaseToken", "token." + mOrders);
		mOwned.put("token." + mOrders, purchase);
		// The signature is empty, where Play sends a signature of the purchase data.
		return data.putExtra("RESPONSE_CODE", RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString())
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		// type and continuationToken are ignored, and no continuation token is returned: all owned
		// items come in one page.
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (JSONObject purchase : mOwned.values()) {
			skus.add(purchase.optString("productId"));
			data.add(purchase.toString());
			signatures.add("");
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", RESULT_OK);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return mOwned.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
