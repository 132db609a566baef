package com.pellalix.xyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pellalix.Game;
import com.pellalix.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;

/**
 * The game's SDK calls, in the order a game makes them, against the SDK server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class XuanYouManagerTest {
    private static SdkServer server;
    private MainActivity activity;
    private final List<Object> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new SdkServer("xy1001key");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @Before
    public void launch() {
        activity = Game.launch();
    }

    @Test
    public void a_initWaitsForThePermissionThenCompletes() {
        pay(6, "gem", "order-0");
        XuanYouManager.init(activity, false, "device-1");
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(XuanYouManager.s_isInit);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.requests.isEmpty());

        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        assertFalse(XuanYouManager.s_isInit);
        Game.answerPermissions(activity, true);

        assertTrue(XuanYouManager.s_isInit);
        assertEquals("1001", XuanYouManager.getAppId());
        assertEquals("xy1001key", XuanYouManager.getAppKey());
        assertEquals("8", XuanYouManager.getChannelID());
        assertEquals("0000000008", xyUtil.s_tag1);
        assertEquals(1, xyUtil.s_isfirstStart);
        assertTrue(new File(activity.getFilesDir(), "firstStart.txt").exists());
        assertEquals("60", YSDK_GetDeploy.getInstance().getValue("pay_type"));
        Game.waitFor(() -> server.requests.contains("/sdk/conf.php") && !server.events.isEmpty());
        assertTrue(server.events.get(0), server.events.get(0).startsWith("start\t0000000008\t1001\t"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void b_loginReportsTheServersUser() throws Exception {
        login("u42");
        Game.waitFor(() -> results.size() == 1);
        XuanYouLoginCallback.Data first = (XuanYouLoginCallback.Data) results.get(0);
        assertEquals("u42", first.userId);
        assertNotNull(first.sessionId);
        assertTrue(first.isRegister);
        assertEquals("u42", YYUserData.s_curUserId);

        login("u42");
        Game.waitFor(() -> results.size() == 2);
        assertFalse(((XuanYouLoginCallback.Data) results.get(1)).isRegister);
    }

    @Test
    public void c_payCreatesTheOrder() {
        pay(6.5, "gem", "order-1");
        Game.waitFor(() -> results.size() == 1);
        XuanYouPayCallback.Data order = (XuanYouPayCallback.Data) results.get(0);
        assertEquals("u42", order.user_id);
        assertTrue(order.order_id.startsWith("order"));
        assertTrue(order.notify_Url, order.notify_Url.endsWith("/pay/notify.php?order_id=" + order.order_id));
    }

    @Test
    public void d_payRefusesBadOrders() {
        int sent = server.requests.size();
        pay(0.009, "gem", "order-2");
        pay(6, "", "order-3");
        pay(6, "gem", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, server.requests.size());
        assertTrue(results.isEmpty());
    }

    @Test
    public void e_setUserInfoReportsTheRole() {
        XuanYouManager.setUserInfo("enter", "s1", "r7", "Hero", "12");
        String event = Game.await(server.events, "enter\t");
        assertTrue(event, event.endsWith("\tu42\ts1\tr7\tHero\t12"));
    }

    @Test
    public void f_aRejectedSignGivesNoCallback() throws Exception {
        String key = XuanYouManager.s_appKey;
        XuanYouManager.s_appKey = "not-the-key";
        int sent = server.requests.size();
        login("u43");
        Game.waitFor(() -> server.requests.size() > sent);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        XuanYouManager.s_appKey = key;
        assertTrue(results.isEmpty());
    }

    private void login(String user) throws Exception {
        JSONObject info = new JSONObject().put("op_userID", user).put("op_userName", "name")
                .put("op_token", "token").put("op_userSsoid", "sso");
        XuanYouManager.login(activity, info, (code, msg, data) -> {
            assertEquals(0, code);
            assertEquals("succeed", msg);
            results.add(data);
        });
    }

    private void pay(double money, String goods, String orderId) {
        XuanYouManager.pay(activity, money, goods, orderId, "data", (code, data) -> {
            assertEquals(0, code);
            results.add(data);
        });
    }
}
