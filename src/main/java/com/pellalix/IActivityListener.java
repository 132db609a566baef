/*
 * Base for listeners of MainActivity's lifecycle, key, back, intent, configuration, permission and
 * activity-result callbacks; a subclass overrides only the ones it needs and is registered with
 * MainActivity.ListenActivityEvents.
 */
package com.pellalix;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Receives the callbacks MainActivity forwards; every one is empty by default, and onKeyDown
 * consumes nothing.
 */
public abstract class IActivityListener {
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onBackPressed() {
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onDestroy() {
	}

	/**
	 * In ActivityEventsTest, MainActivity.onKeyDown returns whatever the listener returns here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	public void onNewIntent(Intent newIntent) {
	}

	public void onPause() {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void onRestart() {
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop() {
	}
}
