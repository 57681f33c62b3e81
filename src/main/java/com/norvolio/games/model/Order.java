/*
 * Plain data holder for one order from the game server: its code, name, description and list of
 * goods. Nothing is validated, and goodsList stays null until it is set.
 */
package com.norvolio.games.model;

import java.util.ArrayList;

public class Order {
	private String orderCode;
	private String orderName;
	private String orderDesc;
	private ArrayList<Good> goodsList;

	public String getOrderCode() {
		return orderCode;
	}

	public void setOrderCode(String orderCode) {
		this.orderCode = orderCode;
	}

	public String getOrderName() {
		return orderName;
	}

	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}

	public String getOrderDesc() {
		return orderDesc;
	}

	public void setOrderDesc(String orderDesc) {
		this.orderDesc = orderDesc;
	}

	public ArrayList<Good> getGoodsList() {
		return goodsList;
	}

	/**
	 * Stores the list that is passed in, so later changes to that list show through getGoodsList.
	 */
	public void setGoodsList(ArrayList<Good> goodsList) {
		this.goodsList = goodsList;
	}
}
