package com.pellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.pellalix.channelagent.ChargeData;
import com.pellalix.channelagent.IEventListener;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.MaiData;
import com.pellalix.channelagent.UserInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the game's side in the tests: its IEventListener records every call, and it launches
 * MainActivity as Android does.
 */
public class Game implements IEventListener {
    /**
     * Blocking queues let tests poll with a timeout while callbacks arrive from other threads.
     */
    public final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    public final BlockingQueue<LoginData> logins = new LinkedBlockingQueue<>();

    /** A fresh MainActivity through create, start, resume and visible; it becomes MainActivity.Get(). */
    public static MainActivity launch() {
        // Cleared first so the new activity is the one registered.
        MainActivity.SetMainActivity(null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Plays the system's permission dialog: answers the activity's pending permission request
     * through its result, as Android does, granting or denying every permission it asked for.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity shadow = shadowOf(activity);
        // Android asks for permissions by starting an activity for a result; this answers that
        // request.
        Intent request = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        // Every permission gets the same answer; there is no partial grant.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The grant is also recorded, or later permission checks would still report the
            // permissions denied.
            shadowOf(activity.getApplication()).grantPermissions(names);
        }
        shadow.receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Callbacks posted to the main looper run only when it is idled.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep lets background threads make progress between looks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * The first value that starts with the prefix, waiting for it on the main looper. Each look is
     * at a copy, as other threads may be adding to the values.
     */
    public static String await(Collection<String> values, String prefix) {
        Predicate<String> match = value -> value.startsWith(prefix);
        waitFor(() -> new ArrayList<>(values).stream().anyMatch(match));
        // get() cannot fail here as long as nothing was removed since waitFor's match.
        return new ArrayList<>(values).stream().filter(match).findFirst().get();
    }

    @Override
    public void onCharge(ChargeData chargeData) {
        calls.add(chargeData);
    }

    @Override
    public void onInit(String result) {
        calls.add("onInit " + result);
    }

    @Override
    public void onLogin(LoginData loginData) {
        logins.add(loginData);
    }

    @Override
    public void onLogout(String result) {
        calls.add("onLogout " + result);
    }

    @Override
    public void onMai(MaiData maiData) {
        calls.add(maiData);
    }

    @Override
    public void onMessage(String message) {
        messages.add(message);
    }

    @Override
    public void onRefreshUserInfo(UserInfo userInfo) {
        calls.add(userInfo);
    }

    @Override
    public void onRequestExit() {
        calls.add("onRequestExit");
    }
}
