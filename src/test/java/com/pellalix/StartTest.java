/*
 * Launches MainActivity and follows what reaches the game through the channel agent: the inset
 * message, a login from the default "dev" agent, and the OAID message and UUID when a provider is
 * present or absent.
 */
package com.pellalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ProviderInfo;

import com.pellalix.channelagent.Accessor;
import com.pellalix.channelagent.LoginData;
import com.pellalix.nativeaccess.DeviceTool;
import com.pellalix.oaid.DeviceID;

import deviceid.IdProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Android launches MainActivity, the Unity player stand-in is made, and the channel
 * agent reaches the game. The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startReachesTheGame() throws Exception {
        Game game = new Game();
        MainActivity activity = Game.launch();
        System.out.println("MainActivity started: " + activity + ", Unity player " + MainActivity.GetUnityPlayer());

        assertSame(activity, MainActivity.Get());
        Accessor agent = Accessor.Singleton();
        assertEquals("dev", agent.AgentId());
        agent.SetEventListener(game);
        // Setting the listener alone yields an insetTop message; poll waits up to five seconds for
        // it.
        String inset = game.messages.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("game <- onMessage(" + inset + ")");
        assertTrue(inset, inset.matches("insetTop_\\d+"));

        agent.Login();
        LoginData login = game.logins.poll(5, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("game <- onLogin(error=" + login.GetError() + ", " + login.GetCustomArray() + ")");
        // The "dev" agent has no channel, so the login reports this error and still fills
        // CurrencyType with "0".
        assertEquals("No channel implementation", login.GetError());
        assertEquals("0", login.GetCustomArray().get("CurrencyType"));
    }

    @Test
    public void startReadsTheDeviceOaid() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.vivo.vms.IdProvider";
        // Registers a provider at the authority DeviceIdentifier queries, so the next launch reads
        // an OAID.
        Robolectric.buildContentProvider(IdProvider.class).create(info);
        Game game = new Game();
        Accessor.Singleton().SetEventListener(game);
        // Clears any message sent on setting the listener, so only this launch's messages are
        // awaited.
        game.messages.clear();

        Game.launch();
        // The OAID arrives from a background thread by way of the main looper, which await idles
        // until a message starts with "OAID_".
        String message = Game.await(game.messages, "OAID_");
        System.out.println("game <- onMessage(" + message + ")");

        // The expected OAID is read from the provider's own preferences rather than written into
        // the test.
        String oaid = RuntimeEnvironment.getApplication().getSharedPreferences("device_identifier", Context.MODE_PRIVATE)
                .getString("oaid", null);
        assertEquals(oaid, MainActivity.mOAID);
        assertEquals("OAID_" + oaid, message);
        assertEquals("OAID_" + oaid, DeviceTool.getUUID());
    }

    @Test
    public void startWithoutOaidProvider() {
        // mOAID is static; clearing it first means the check below sees only what this launch
        // sets.
        MainActivity.mOAID = "";
        MainActivity activity = Game.launch();

        assertFalse(DeviceID.supportedOAID(activity));
        assertEquals("", MainActivity.mOAID);
        String uuid = DeviceTool.getUUID();
        assertNotEquals("", uuid);
        assertFalse(uuid.startsWith("OAID_"));
    }
}
