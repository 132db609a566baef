/*
 * Shows confirm and message dialogs through DialogManager and presses their buttons as a user
 * would. It checks each button's text, and that each click calls its own listener once, in press
 * order.
 */
package com.pellalix.nativeaccess;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.pellalix.Game;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {
    private final List<String> clicks = new ArrayList<>();

    /**
     * Clicks a button on the newest dialog, then idles the main looper so any posted listener call
     * runs before the test checks it.
     */
    private AlertDialog press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void eachButtonCallsItsListener() {
        Game.launch();
        DialogManager.showConfirm("Quit?", "Leave the game", "Yes", () -> clicks.add("yes"), "No", () -> clicks.add("no"));
        // The negative button carries "No", so pressing it records "no".
        ShadowAlertDialog shown = shadowOf(press(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("Quit?", shown.getTitle());
        assertEquals("Leave the game", shown.getMessage());
        DialogManager.showConfirm("Quit?", "Leave the game", "Yes", () -> clicks.add("yes"), "No", () -> clicks.add("no"));
        // A second confirm dialog, answered positive, records "yes".
        assertEquals("No", press(DialogInterface.BUTTON_POSITIVE).getButton(DialogInterface.BUTTON_NEGATIVE).getText());

        DialogManager.showMessage("Note", "Saved", "OK", () -> clicks.add("ok"));
        AlertDialog message = press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("OK", message.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        // A message dialog has a single button; the negative one is hidden.
        assertEquals(View.GONE, message.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertEquals(Arrays.asList("no", "yes", "ok"), clicks);
    }
}
