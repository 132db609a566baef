// Replacement for QuickSDK's AppConfig (not served): resolves a resource name in the running app's
// own resources.
package com.quicksdk.utility;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class AppConfig {
    /**
     * The id of that name and type in the app's resources; 0 when there is none or no app runs.
     */
    public static int getResId(String name, String type) {
        Activity activity = UnityPlayer.currentActivity;
        if (activity == null) {
            return 0;
        }
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
