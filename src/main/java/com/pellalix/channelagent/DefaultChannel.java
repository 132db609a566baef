/*
 * Fallback agent whose AgentId is "dev"; charge, logout and Mai do nothing, and Login at once
 * reports an error with placeholder values.
 */
package com.pellalix.channelagent;

/**
 * Fallback agent used when no channel class is configured.
 */
final class DefaultChannel extends Accessor {

	@Override
	public String AgentId() {
		return "dev";
	}

	public void Charge(String config, String chargeName, int chargeType) {

	}

	@Override
	public void Init() {
		super.Init();
	}

	/**
	 * Goes through LoginCallBack, so the listener receives this on a background thread; the
	 * leading spaces in the placeholder values are part of the strings.
	 */
	public void Login() {
		LoginData loginData = new LoginData();
		loginData.SetError("No channel implementation");
		
		loginData.AddCustomMap("Token2"," DefaultChannel Token2");
		loginData.AddCustomMap("AccountType"," DefaultChannel AccountType");
		loginData.AddCustomMap("FcmFlag"," DefaultChannel FcmFlag");
		loginData.AddCustomMap("CurrencyType","0");
		LoginCallBack(loginData);
		
	}

	public void Logout() {

	}

	public void Mai(MaiRequest maiRequest) {
	}

	/**
	 * Asks the listener to exit but returns false, so the key still reaches the activity's default
	 * handling.
	 */
	@Override
	public boolean onExitPressed() {
		doExit();
		return false;
	}

	@Override
	public void FacebookActive(String levelPrime) {
	}

	@Override
	public void OnUserInfoGet(UserInfo info) {

	}
}
