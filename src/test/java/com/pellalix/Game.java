package com.pellalix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pellalix.channelagent.ChargeData;
import com.pellalix.channelagent.IEventListener;
import com.pellalix.channelagent.LoginData;
import com.pellalix.channelagent.MaiData;
import com.pellalix.channelagent.UserInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;

/**
 * Plays the game's side in the tests: its IEventListener records every call, and it launches
 * MainActivity as Android does.
 */
public class Game implements IEventListener {
    public final BlockingQueue<Object> calls = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
    public final BlockingQueue<LoginData> logins = new LinkedBlockingQueue<>();

    /** A fresh MainActivity through create, start, resume and visible; it becomes MainActivity.Get(). */
    public static MainActivity launch() {
        MainActivity.SetMainActivity(null);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The first queued value that starts with the prefix, waiting for it on the main looper. */
    public static String await(BlockingQueue<String> queue, String prefix) {
        Predicate<String> match = value -> value.startsWith(prefix);
        waitFor(() -> queue.stream().anyMatch(match));
        return queue.stream().filter(match).findFirst().get();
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
