/*
 * Shows native Android alert dialogs on the current Unity activity and forwards button taps to
 * DialogListener callbacks; showConfirm offers a positive and a negative button, and showMessage
 * offers only a positive one.
 */
package com.pellalix.nativeaccess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

public final class DialogManager {
    /**
     * Each DialogInterface listener calls only the matching DialogListener.onClick, dropping the
     * dialog and button id. Both listeners must be non-null by the time their button is tapped.
     */
    public static void showConfirm(String title, String message, String okayBtn, final DialogListener okayListener, String cancelBtn, final DialogListener cancelListener) {
        final DialogInterface.OnClickListener okayCallback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id)
            {
                okayListener.onClick();
            }
        };
        final DialogInterface.OnClickListener cancelCallback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id)
            {
                cancelListener.onClick();
            }
        };

        // The dialog attaches to whatever UnityPlayer.currentActivity is at call time. AlertDialog
        // dismisses itself after a button tap, so the callbacks need not close it.
        Activity activity = UnityPlayer.currentActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okayBtn, okayCallback);
        builder.setNegativeButton(cancelBtn, cancelCallback);
        builder.create().show();
    }
    /**
     * Backing out with the back key dismisses the dialog without calling okayListener, so callers
     * cannot count on a callback.
     */
    public static void showMessage(String title, String message, String okayBtn, final DialogListener okayListener) {
        final DialogInterface.OnClickListener okayCallback = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int id)
            {
                okayListener.onClick();
            }
        };

        Activity activity = UnityPlayer.currentActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(okayBtn, okayCallback);
        builder.create().show();
    }
}
