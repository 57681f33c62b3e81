/*
 * Owned purchases keyed by product id, filled by IabHelper.queryInventoryAsync.
 */
package com.norvolio.games.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the user owns, by product id.
 */
public class Inventory {
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase purchase) {
		// A second purchase with the same product id replaces the first, and getPurchase returns
		// null for an id that is not owned.
		mPurchaseMap.put(purchase.getSku(), purchase);
	}
}
