/*
 * Registers a recording IActivityListener on a live MainActivity and drives it through lifecycle,
 * intent, configuration, permission, result, key and back events, checking the exact order in
 * which they arrive. It then unregisters and checks that a whole new activity lifecycle records
 * nothing.
 */
package com.pellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Every callback MainActivity forwards reaches a registered listener until it unregisters.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityEventsTest {
    /**
     * Every callback appends one entry, so the list doubles as an order check.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Returned from onKeyDown; flipped between the two key presses to show that the activity
     * passes the listener's answer back.
     */
    private boolean consumeKeys;
    private final IActivityListener listener = new IActivityListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            events.add("result " + requestCode + " " + resultCode);
        }

        @Override
        public void onBackPressed() {
            events.add("back");
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            events.add("configuration");
        }

        @Override
        public void onDestroy() {
            events.add("destroy");
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            events.add("key " + keyCode);
            return consumeKeys;
        }

        @Override
        public void onNewIntent(Intent newIntent) {
            events.add("intent " + newIntent.getAction());
        }

        @Override
        public void onPause() {
            events.add("pause");
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            events.add("permissions " + requestCode + " " + Arrays.toString(permissions));
        }

        @Override
        public void onRestart() {
            events.add("restart");
        }

        @Override
        public void onRestoreInstanceState(Bundle savedInstanceState) {
            events.add("restore");
        }

        @Override
        public void onResume() {
            events.add("resume");
        }

        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }
    };

    @Test
    public void callbacksReachTheListenerUntilItLeaves() {
        // Cleared as Game.launch does, so the activity built next becomes MainActivity.Get().
        MainActivity.SetMainActivity(null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Registered after setup, so the first launch's create, start and resume are not recorded;
        // the first expected entry is pause.
        MainActivity.ListenActivityEvents(listener);

        // Restart comes out as restart followed by start, before restore and resume, as the
        // expected list shows.
        controller.pause().stop().restart().restoreInstanceState(new Bundle()).resume();
        controller.newIntent(new Intent("game.open"));
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        activity.requestPermissions(new String[]{"android.permission.CAMERA"}, 5);
        // The permission answer arrives as an activity result, yet reaches the listener as
        // onRequestPermissionsResult with code 5 and the CAMERA name.
        Game.answerPermissions(activity, true);
        activity.startActivityForResult(new Intent("game.pick"), 7);
        // Delivers result code 3 to request 7, which is recorded as "result 7 3".
        org.robolectric.Shadows.shadowOf(activity).receiveResult(new Intent("game.pick"), 3, null);
        // KEYCODE_VOLUME_UP is 24 and KEYCODE_VOLUME_DOWN is 25, matching "key 24" and "key 25".
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        consumeKeys = true;
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        activity.onBackPressed();
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("pause", "stop", "restart", "start", "restore", "resume",
                "intent game.open", "configuration",
                "permissions 5 [android.permission.CAMERA]", "result 7 3", "key 24", "key 25", "back",
                "pause", "stop", "destroy"), events);

        // After unregistering, a fresh activity's full setup and teardown must add nothing.
        MainActivity.UnListenActivityEvents(listener);
        events.clear();
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        assertEquals(Arrays.asList(), events);
    }
}
