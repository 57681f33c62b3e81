package com.norvolio.games.utils;

public class ShopItemInfo {
	public String productID;
	public boolean isValid;
	public int shopItemId;
	public int shopItemNum;
	public String priceStr;
	
	public ShopItemInfo(String pID, int shopId, int shopNum, String _priceStr) {
		productID = pID;
		shopItemId = shopId;
		shopItemNum = shopNum;
		priceStr = _priceStr;
		// Each item starts with isValid false until assigned otherwise.
		isValid = false;
	}
}
