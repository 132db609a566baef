/*
 * Input to Accessor.Mai, describing the product, order id, count and currency and money amounts.
 * The int fields start at 0 and the strings at null until their setters run. No setter checks its
 * value, so negative or zero amounts are stored as given.
 */
package com.pellalix.channelagent;

public class MaiRequest {

	/**
	 * Reads count; unlike the other getters, it has no Get prefix.
	 */
	public int Count() {
		return count;
	}

	public int GetCurrencyAmount() {
		return currencyAmount;
	}

	public String GetCurrencyName() {
		return currencyName;
	}

	public int GetMoneyAmount() {
		return moneyAmount;
	}

	public String GetOrderId() {
		return orderId;
	}

	public String GetProductDescription() {
		return productDescription;
	}

	public String GetProductId() {
		return productId;
	}

	public String GetProductName() {
		return productName;
	}

	public void SetCount(int param) {
		count = param;
	}

	public void SetCurrencyAmount(int param) {
		currencyAmount = param;
	}

	public void SetCurrencyName(String param) {
		currencyName = param;
	}

	public void SetMoneyAmount(int param) {
		moneyAmount = param;
	}

	public void SetOrderId(String param) {
		orderId = param;
	}

	public void SetProductDescription(String param) {
		productDescription = param;
	}

	public void SetProductId(String param) {
		productId = param;
	}

	public void SetProductName(String param) {
		productName = param;
	}

	/**
	 * No unit is attached to these amounts; they are plain ints.
	 */
	private int count;
	private int currencyAmount;
	private String currencyName;
	private int moneyAmount;
	private String orderId;
	private String productDescription;
	private String productId;
	private String productName;
}
