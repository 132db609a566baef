/*
 * Abstract base for a channel agent: a single instance, chosen by class name from manifest
 * meta-data or a string resource, is created lazily and registers itself as a MainActivity
 * lifecycle listener. Subclasses implement login, logout, charge, Mai and user-info calls, and
 * report results through the final callback methods to one IEventListener set by SetEventListener.
 * Lifecycle overrides do nothing except onKeyDown, which sends the back key to onExitPressed.
 */
package com.pellalix.channelagent;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.pellalix.IActivityListener;
import com.pellalix.MainActivity;
import com.pellalix.nativeaccess.DeviceTool;
import com.pellalix.utility.Debugger;

public abstract class Accessor extends IActivityListener {

	/**
	 * Creates the channel agent named by the "agent_class" meta-data or string
	 * resource, falling back to DefaultChannel.
	 */
	public static Accessor Singleton() {
		// Meta-data wins; the string resource is read only when the meta-data value is missing or
		// empty.
		if (s_Singleton == null) {
			try {
				String agentClassName = null;
				ApplicationInfo appInfo = getApplicationInfo(MainActivity
						.Get());
				if (appInfo != null && appInfo.metaData != null) {
					agentClassName = appInfo.metaData.getString("agent_class");
				}
				if (agentClassName == null || agentClassName.isEmpty()) {
					if (MainActivity.Get() != null
							&& MainActivity.Get().getResources() != null) {
						String packageName = MainActivity.Get().getPackageName();
						int id = MainActivity
								.Get()
								.getResources()
								.getIdentifier("agent_class", "string", packageName);
						if (id != 0) {
							agentClassName = MainActivity.Get().getResources()
									.getString(id);
						}
					}
				}
				if (agentClassName != null && !agentClassName.isEmpty()) {
					// The named class must extend Accessor and have an accessible no-argument
					// constructor; any failure, such as an unknown class or a failed cast, is
					// logged and DefaultChannel is used.
					Class<?> agentClass = Class.forName(agentClassName);
					if (agentClass != null) {
						s_Singleton = (Accessor) agentClass.newInstance();
					}
				}
			} catch (Exception e) {
				Debugger.LogE(e.toString());
			}
			// Ensures Singleton never returns null.
			if (s_Singleton == null) {
				s_Singleton = new DefaultChannel();
			}
		}
		return s_Singleton;
	}
	
	/**
	 * Returns null instead of throwing when the context gives no package manager or name or the
	 * package is not found; a null context throws NullPointerException, which is caught as a
	 * RuntimeException and also yields null.
	 */
	public static ApplicationInfo getApplicationInfo(Context context) {
		PackageManager packageManager;
		String packageName;
		try {
			packageManager = context.getPackageManager();

			packageName = context.getPackageName();

			if (packageManager == null || packageName == null)
				return null;
		} catch (RuntimeException e) {
			return null;
		}
		try {
			ApplicationInfo appInfo = packageManager
					.getApplicationInfo(packageName,
							PackageManager.GET_META_DATA);
			return appInfo;

		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static Accessor s_Singleton = null;

	/**
	 * Registration happens for every instance, including any subclass built outside Singleton.
	 */
	protected Accessor() {
		MainActivity.ListenActivityEvents(this);
	}

	public String AccountVariant() {
		return AgentId();
	}
	
	public abstract String AgentId();

	public void BehaviourTriggerParam(String key, String[] value) {
	}

	public abstract void Charge(String config, String chargeName,
			int chargeType);

	/**
	 * 
	 * @param chargeData
	 */
	public final void ChargeCallBack(ChargeData chargeData) {
		if (eventListener != null) {
			eventListener.onCharge(chargeData);
		}
	}

	public void ConnectPlatGM() {
	}

	public void ExitGame() {
		MainActivity.Get().finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}

	public void FacebookActive(String levelPrime) {
	}

	public void GetPlatInfoNotify(String platFormUrl, boolean isOpenWifi) {
	}

	/**
	 * Sends a newly constructed UserInfo; no subclass data is consulted.
	 */
	public final void GetUserInfo() {
		UserInfo userInfo = new UserInfo();
		if (eventListener != null) {
			eventListener.onRefreshUserInfo(userInfo);
		}
	}

	public PlatInfo GetPlatInfo() {
		return paltInfo;
	}

	protected PlatInfo paltInfo = new PlatInfo();

	/**
	 * Overrides should call super.Init so the stored inset still reaches the listener.
	 */
	public void Init() {
		PushSafeArea();
	}

	/**
	 * Sends the stored safe-area inset to the listener.
	 */
	private void PushSafeArea() {
		// Nothing is sent while no listener is set; SetEventListener pushes the value again, so
		// the listener gets it whichever of Init and SetEventListener runs first.
		if (eventListener != null) {
			eventListener.onMessage(DeviceTool.get_insetLeft());
		}
	}

	/**
	 * 
	 * @param result
	 */
	public final void InitCallBack(String result) {
		if (eventListener != null) {
			eventListener.onInit(result);
		}
	}

	public abstract void Login();

	/**
	 * 
	 * @param loginData
	 */
	public final void LoginCallBack(final LoginData loginData) {

		// Unlike the other callbacks, login is delivered on a new thread, and the listener is read
		// from the singleton rather than from this instance.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (Accessor.Singleton().eventListener != null) {
						Accessor.Singleton().eventListener.onLogin(loginData);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public abstract void Logout();

	/**
	 * 
	 * @param result
	 */
	public final void LogoutCallBack(String result) {
		if (eventListener != null) {
			eventListener.onLogout(result);
		}
	}

	/**
	 * 
	 * @param request
	 */
	public abstract void Mai(MaiRequest request);

	/**
	 * 
	 * @param maiResult
	 */
	public final void MaiCallBack(MaiData maiResult) {
		if (eventListener != null) {
			eventListener.onMai(maiResult);
		}
	}

	public void OnBehaviourTrigger(String key) {
	}

	public abstract void OnUserInfoGet(UserInfo userInfo);

	/**
	 * 
	 * @param message
	 */
	public final void onMessageCallBack(String message) {
		if (eventListener != null) {
			eventListener.onMessage(message);
		}
	}

	/**
	 * Default leaves the back key unconsumed.
	 */
	protected boolean onExitPressed() {
		return false;
	}

	/**
	 * Holds one listener; a later SetEventListener replaces it, and callbacks fired while it is
	 * null are dropped.
	 */
	private IEventListener eventListener;

	private String deviceId = "";

	/**
	 * 
	 * @param eventListener
	 */
	public final void SetEventListener(IEventListener eventListener) {
		Log.e("SetEventListener", "SetEventListener: " + eventListener);
		this.eventListener = eventListener;
		PushSafeArea();
	}

	public final void doExit() {
		// 退出游戏
		if (eventListener != null) {
			eventListener.onRequestExit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	@Override
	public void onDestroy() {
	}

	public void onDestroyed() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Whether the back key is consumed is left to onExitPressed; every other key is reported
		// as not consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onExitPressed();
		}
		return false;
	}

	@Override
	public void onNewIntent(Intent newIntent) {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public void onResume() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}
}
