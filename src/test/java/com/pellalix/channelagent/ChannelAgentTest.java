/*
 * Exercises Accessor as the game sees it: the "agent_class" meta-data picks which Accessor
 * subclass becomes the singleton, and each callback method forwards to the registered
 * IEventListener in call order.
 */
package com.pellalix.channelagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.KeyEvent;

import com.pellalix.Game;
import com.pellalix.MainActivity;
import com.pellalix.nativeaccess.DeviceTool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The channel agent as the game uses it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelAgentTest {

    /** A channel of the game's own, named by the "agent_class" meta-data. */
    public static class OwnChannel extends Accessor {
        /**
         * Static count of onCreate calls across the test run.
         */
        static int created;

        @Override
        public String AgentId() {
            return "own";
        }

        @Override
        public void Charge(String config, String chargeName, int chargeType) {
        }

        @Override
        public void Login() {
        }

        @Override
        public void Logout() {
        }

        @Override
        public void Mai(MaiRequest request) {
        }

        @Override
        public void OnUserInfoGet(UserInfo userInfo) {
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            created++;
        }
    }

    /**
     * Clears Accessor's private static singleton by reflection, so the next launch builds the
     * agent anew.
     */
    private static void forgetAgent() throws Exception {
        Field singleton = Accessor.class.getDeclaredField("s_Singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    @Test
    public void agentClassMetaDataSelectsTheChannel() throws Exception {
        MainActivity activity = Game.launch();
        // The meta-data is changed on the installed package info after the first launch, so only
        // the next agent built sees it.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("agent_class", OwnChannel.class.getName());
        forgetAgent();

        // This launch creates OwnChannel and calls its onCreate once.
        Game.launch();

        assertEquals("own", Accessor.Singleton().AgentId());
        assertEquals(1, OwnChannel.created);
        // Forgotten again, so tests that run later get the default "dev" agent.
        forgetAgent();
    }

    @Test
    public void callbacksReachTheGame() throws Exception {
        MainActivity activity = Game.launch();
        Accessor agent = Accessor.Singleton();
        assertEquals("dev", agent.AgentId());
        Game game = new Game();
        agent.SetEventListener(game);

        // A back key on the activity reaches the game as onRequestExit.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("onRequestExit", game.calls.poll());
        agent.GetUserInfo();
        assertTrue(game.calls.poll() instanceof UserInfo);
        agent.InitCallBack("init ok");
        assertEquals("onInit init ok", game.calls.poll());
        agent.LogoutCallBack("bye");
        assertEquals("onLogout bye", game.calls.poll());
        ChargeData charge = new ChargeData();
        charge.AddDynamicParams("p1");
        charge.AddDynamicParams("p2");
        // Dynamic params keep their insertion order, so index 1 is "p2".
        agent.ChargeCallBack(charge);
        assertEquals("p2", ((ChargeData) game.calls.poll()).GetDynamicParams()[1]);
        MaiData mai = new MaiData();
        agent.MaiCallBack(mai);
        // The MaiData passes through as the same object, not a copy.
        assertSame(mai, game.calls.poll());
        agent.onMessageCallBack("hello");
        agent.Init();
        String inset = DeviceTool.get_insetLeft();
        // Messages arrive in order: the inset sent when the listener was set, then "hello", then
        // the inset again from Init; the inset equals DeviceTool.get_insetLeft().
        assertEquals(Arrays.asList(inset, "hello", inset), new ArrayList<>(game.messages));
        // Init also leaves the platform info marked ready.
        assertTrue(agent.GetPlatInfo().GetPlatInfoReady());
    }
}
