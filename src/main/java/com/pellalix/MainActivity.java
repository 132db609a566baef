/*
 * Hosts the Unity player and fans each lifecycle callback out to a static list of
 * IActivityListener objects, always after the superclass call. At creation it reads the device
 * OAID, lets the window lay out under the system bars and the display cutout, and records a
 * safe-area inset through DeviceTool. Static fields expose the activity and UnityPlayer to other
 * classes through Get and GetUnityPlayer. Accessor.Singleton() runs at the end of onCreate, and
 * the Accessor constructor registers the agent as a listener, so every later lifecycle event
 * reaches it.
 */
package com.pellalix;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.pellalix.channelagent.Accessor;
import com.pellalix.nativeaccess.DeviceTool;
import com.pellalix.oaid.DeviceID;
import com.pellalix.oaid.DeviceIdentifier;
import com.pellalix.oaid.IGetter;
import com.pellalix.xyUtil.XuanYouManager;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {
	/**
	 * UnityPlayer
	 */
	private static UnityPlayer s_UnityPlayer;
	/**
	 * Activity
	 */
	private static Activity s_MainActivity;
	/**
	 * Shared by every dispatch loop below; a listener must not register or unregister from inside
	 * a callback, because changing an ArrayList while a for-each loop walks it throws
	 * ConcurrentModificationException.
	 */
	private static List<IActivityListener> eventListeners = new ArrayList<IActivityListener>();
	/**
	 * Falls back to UnityPlayer.currentActivity when SetMainActivity has not been called; the
	 * result is still null if Unity has not set that field yet.
	 */
	public static Activity Get()
	{
		if(s_MainActivity == null)
		{
			s_MainActivity = UnityPlayer.currentActivity;
		}
		
		return s_MainActivity;
	}

	public static UnityPlayer GetUnityPlayer(){
		return s_UnityPlayer;
	}
	
	/**
	 * Duplicates are kept, so a listener added twice receives every event twice.
	 */
	public static void ListenActivityEvents(IActivityListener listener)
	{
		eventListeners.add(listener);
	}
	
	public static void SetMainActivity(Activity act)
	{
		s_MainActivity = act;	
	}
	/**
	 * Removes only the first entry equal to the argument.
	 */
	public static void UnListenActivityEvents(IActivityListener listener)
	{
		eventListeners.remove(listener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for(IActivityListener listener: eventListeners)
		{
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		for(IActivityListener listener: eventListeners)
		{
			listener.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		for(IActivityListener listener: eventListeners)
		{
			listener.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Passes null rather than savedInstanceState, so the superclass restores no saved state;
		// the real bundle is still handed to the channel agent at the end of this method.
		super.onCreate(null);
		// mUnityPlayer is created inside UnityPlayerActivity.onCreate, so this assignment must
		// follow the super call.
		s_UnityPlayer = this.mUnityPlayer;
		setTheme(android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		// The synchronous value is stored first; the async callback may later overwrite it and
		// sends "OAID_" plus the value to the channel agent as a message.
		if (DeviceID.supportedOAID(this)){
			mOAID = DeviceIdentifier.getOAID(this);
			// try Async device oaid get
			DeviceID.getOAID(this, new IGetter() {
				@Override
				public void onOAIDGetComplete(String result) {
					mOAID = result;
					Accessor.Singleton().onMessageCallBack("OAID_" + mOAID);
				}
				@Override
				public void onOAIDGetError(Exception error) {
					Log.e("nirvana", "onCreate Async getOAID Error:" + error.getMessage());
				}
			});
		}
		// These flags only change layout, letting content extend behind the status and navigation
		// bars while the bars themselves stay visible.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			View decorView = getWindow().getDecorView();
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			decorView.setSystemUiVisibility(uiOptions);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// 支持刘海屏
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// lp is the window's live attributes; it is reapplied so the window picks up the
			// short-edges cutout mode.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
			getWindow().getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
				@Override
				public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
					// 获取刘海屏幕安全距离
					if(DeviceTool.get_insetLeft().equals("")) {
						int safeInset = 0;
						DisplayCutout cutout = insets.getDisplayCutout();
						if (cutout == null) {
							// Without a cutout the status bar height is used instead, so safeInset
							// is nonzero even on non-notch screens when that resource exists.
							Resources resources = v.getResources();
							int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
							if (resourceId > 0) {
								safeInset = resources.getDimensionPixelSize(resourceId);
							}
							Log.e("nirvana", "cutout==null, is not notch screen height" + safeInset);
						} else {
							List<Rect> rects = cutout.getBoundingRects();
							if (rects == null || rects.size() == 0) {
								Log.e("nirvana", "rects==null || rects.size()==0, is not notch screen");
							} else {
								Log.e("nirvana", "rect size:" + rects.size());
								// The loop body never uses rect, so every pass picks the same
								// value: the first nonzero safe inset in the order top, bottom,
								// left, right; for example top 0, bottom 0, left 88 gives 88.
								for (Rect rect : rects) {
									if (cutout.getSafeInsetTop() > 0) {
										safeInset = cutout.getSafeInsetTop();
									} else if (cutout.getSafeInsetBottom() > 0) {
										safeInset = cutout.getSafeInsetBottom();
									} else if (cutout.getSafeInsetLeft() > 0) {
										safeInset = cutout.getSafeInsetLeft();
									} else if (cutout.getSafeInsetRight() > 0) {
										safeInset = cutout.getSafeInsetRight();
									}
								}
							}
						}
						// Stores 0 when a cutout has no bounding rects or all four safe insets are
						// zero.
						DeviceTool.set_insetLeft(safeInset);
					}
					// Hands the insets to the view's default handling, so this listener does not
					// change how insets are consumed.
					return v.onApplyWindowInsets(insets);
				}
			});
		}

		// Creating the singleton here registers it for the lifecycle events that follow, and it
		// receives the original saved-state bundle.
		Accessor.Singleton().onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(IActivityListener listener: eventListeners)
		{
			listener.onDestroy();
		}	
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every listener sees the key, even after an earlier one consumes it; the superclass
		// handles it only when none returns true.
		boolean consumed = false;
		for(IActivityListener listener: eventListeners)
		{
			if(listener.onKeyDown(keyCode, event))
			{
				consumed = true;
			}
		}	

		if(consumed)
		{
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		for(IActivityListener listener: eventListeners)
		{
			listener.onNewIntent(newIntent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		for(IActivityListener listener: eventListeners)
		{
			listener.onPause();
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The SDK's init waits for its READ_PHONE_STATE grant (request code 0) once it has an activity.
		if (XuanYouManager.m_activity != null) {
			XuanYouManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		for(IActivityListener listener: eventListeners)
		{
			listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}	
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		for(IActivityListener listener: eventListeners)
		{
			listener.onRestart();
		}	
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		for(IActivityListener listener: eventListeners)
		{
			listener.onRestoreInstanceState(savedInstanceState);
		}	
	}

	@Override
	protected void onResume() {
		super.onResume();
		for(IActivityListener listener: eventListeners)
		{
			listener.onResume();
		}	
	}

	@Override
	protected void onStart() {
		super.onStart();
		for(IActivityListener listener: eventListeners)
		{
			listener.onStart();
		}	
	}

	@Override
	protected void onStop() {
		super.onStop();
		for(IActivityListener listener: eventListeners)
		{
			listener.onStop();
		}	
	}
	
	/**
	 * Stays empty when OAID is not supported; otherwise onCreate fills it.
	 */
	public static String mOAID = "";
}
