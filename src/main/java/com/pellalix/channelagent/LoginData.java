/*
 * Login result handed to the listener through Accessor.LoginCallBack. The constructor creates only
 * the list and the map, so every string field is null until its setter runs. Putting a key that is
 * already in the custom map replaces the earlier value.
 */
package com.pellalix.channelagent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class LoginData {

	public LoginData() {
		dynamicParams = new ArrayList<String>();
		customMap = new HashMap<String, String>();
	}

	public void AddCustomMap(String key, String value) {
		customMap.put(key, value);
	}

	public void AddDynamicParams(String param) {
		dynamicParams.add(param);
	}

	public String GetAccountId() {
		return accountId;
	}

	public String GetAccountType() {
		return accountType;
	}

	/**
	 * Returns the live map as a raw type, so changes made by the caller show up in this object.
	 */
	public Map GetCustomArray() {
		return customMap;
	}

	/**
	 * Returns a copy; an empty list gives a zero-length array.
	 */
	public String[] GetDynamicParams() {
		String[] arrStringValues = new String[dynamicParams.size()];
		dynamicParams.toArray(arrStringValues);
		return arrStringValues;
	}

	public String GetError() {
		return error;
	}

	public String GetFcmFlag() {
		return fcmFlag;
	}

	public String GetNotNeedPhp() {
		return notNeedPhp;
	}

	public String GetTimeStamp() {
		return timeStamp;
	}

	public String GetToken() {
		return token;
	}

	public String GetUserName() {
		return userName;
	}

	public void SetAccountId(String inp) {
		accountId = inp;
	}

	/**
	 * Deprecated setters still store their values, and the matching getters return them.
	 */
	@Deprecated
	public void SetAccountType(String inp) {
		accountType = inp;
	}

	public void SetError(String inp) {
		error = inp;
	}

	@Deprecated
	public void SetFcmFlag(String inp) {
		fcmFlag = inp;
	}

	@Deprecated
	public void SetNotNeedPhp(String inp) {
		notNeedPhp = inp;
	}

	public void SetTimeStamp(String inp) {
		timeStamp = inp;
	}

	public void SetToken(String inp) {
		token = inp;
	}

	public void SetUserName(String inp) {
		userName = inp;
	}

	private ArrayList<String> dynamicParams;
	private String error;
	private String token;
	private Map<String, String> customMap;
	private String timeStamp;
	private String userName;
	private String fcmFlag;
	private String accountType;
	private String notNeedPhp;
	private String accountId;
}
