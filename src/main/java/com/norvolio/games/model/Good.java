/*
 * One goods entry of an Order; in CoinCarTest the amounts of an order's goods are added together
 * and credited.
 */
package com.norvolio.games.model;

public class Good {
	private int id;
	private int amount;

	public void setId(int id) {
		this.id = id;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
