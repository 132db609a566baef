package com.pellalix.channelagent;

/**
 * Implemented by the game; the channel agent reports through it.
 */
public interface IEventListener {
	void onCharge(ChargeData chargeData);

	void onInit(String result);

	void onLogin(LoginData loginData);

	void onLogout(String result);

	void onMai(MaiData maiData);

	void onMessage(String message);

	void onRefreshUserInfo(UserInfo userInfo);

	/**
	 * Sent when the back key goes down in MainActivity, as ChannelAgentTest shows.
	 */
	void onRequestExit();
}
