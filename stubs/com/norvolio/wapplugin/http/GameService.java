/*
 * Stand-in for the maker's game server and WAP store, reached through its WAP plug-in (neither is
 * part of this project nor can be reached here): an in-memory server holding each device's orders.
 * The store is a billing service and answers unpaid: showStore creates no order. Orders exist only
 * where a test's own call to addOrder has added one (a paid order).
 */
package com.norvolio.wapplugin.http;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameService {

	private static final Map<String, GameService> sServices = new HashMap<String, GameService>();
	private final List<JSONObject> mOrders = new ArrayList<JSONObject>();

	public static synchronized GameService getInstance(int gameId, String deviceId, boolean option1, boolean option2) {
		String key = gameId + "/" + deviceId;
		GameService service = sServices.get(key);
		if (service == null) {
			service = new GameService();
			sServices.put(key, service);
		}
		return service;
	}

	/** The device's orders: [{"order", "name", "des", "goodsList": [{"id", "amount"}]}]. */
	public synchronized String getOrderInfo() {
		return new JSONArray(mOrders).toString();
	}

	/** Removes the order and answers {"order": code}, or "{}" for an order it does not hold. */
	public synchronized String deleteOrder(String orderCode) {
		for (int i = 0; i < mOrders.size(); i++) {
			if (mOrders.get(i).optString("order").equals(orderCode)) {
				mOrders.remove(i);
				return "{\"order\":" + JSONObject.quote(orderCode) + "}";
			}
		}
		return "{}";
	}

	public void showStore(Context context, String sale) {
		Log.d("GameService", "store shown at sale " + sale + ", nothing paid");
	}

	/** A paid order with one good per amount. */
	public synchronized void addOrder(String orderCode, String name, String des, int... amounts) throws JSONException {
		JSONArray goods = new JSONArray();
		for (int i = 0; i < amounts.length; i++) {
			goods.put(new JSONObject().put("id", i + 1).put("amount", amounts[i]));
		}
		mOrders.add(new JSONObject().put("order", orderCode).put("name", name).put("des", des).put("goodsList", goods));
	}
}
