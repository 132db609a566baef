/*
 * Mutable result of one charge, handed to the listener through Accessor.ChargeCallBack. The
 * constructor sets every string field to an empty string except error, which stays null until
 * SetError is called. Dynamic params form an ordered list that keeps duplicates in the order they
 * were added.
 */
package com.pellalix.channelagent;

import java.util.ArrayList;

public class ChargeData {

	private String error;
	private ArrayList<String> dynamicParams;
	private String sessionId;
	private String sessionType;
	private String openId;
	private String openKey;
	private String maiToken;
	private String pf;
	private String pfKey;
	private String url;
	private String timeStamp;
	private String orderId;
	private String productId;

	public void AddDynamicParams(String value) {
		dynamicParams.add(value);
	}

	/**
	 * Returns a new array, so changes to it leave the stored list untouched; an empty list gives a
	 * zero-length array.
	 */
	public String[] GetDynamicParams() {
		String[] array = new String[dynamicParams.size()];
		dynamicParams.toArray(array);
		return array;
	}

	public String GetError() {
		return error;
	}

	public String GetMaiToken() {
		return maiToken;
	}

	public String GetOpenId() {
		return openId;
	}

	public String GetOpenKey() {
		return openKey;
	}

	public String GetOrderId() {
		return orderId;
	}

	public String GetPf() {
		return pf;
	}

	public String GetPfKey() {
		return pfKey;
	}

	public String GetProductId() {
		return productId;
	}

	public String GetSessionId() {
		return sessionId;
	}

	public String GetSessionType() {
		return sessionType;
	}

	public String GetTimeStamp() {
		return timeStamp;
	}

	public String GetUrl() {
		return url;
	}

	public void SetError(String param) {
		error = param;
	}

	public void SetMaiToken(String param) {
		maiToken = param;
	}

	public void SetOpenId(String param) {
		openId = param;
	}

	public void SetOpenKey(String param) {
		openKey = param;
	}

	public void SetOrderId(String param) {
		orderId = param;
	}

	public void SetPf(String param) {
		pf = param;
	}

	public void SetPfKey(String param) {
		pfKey = param;
	}

	public void SetProductId(String param) {
		productId = param;
	}

	public void SetSessionId(String param) {
		sessionId = param;
	}

	public void SetSessionType(String param) {
		sessionType = param;
	}

	public void SetTimeStamp(String param) {
		timeStamp = param;
	}

	public void SetUrl(String param) {
		url = param;
	}

	/**
	 * error is not initialised here, so GetError returns null until a value is set.
	 */
	public ChargeData() {
		dynamicParams = new ArrayList<String>();

		sessionId = "";
		sessionType = "";
		openId = "";
		openKey = "";
		maiToken = "";
		pf = "";
		pfKey = "";
		url = "";
		timeStamp = "";
		orderId = "";
		productId = "";
	}
}
