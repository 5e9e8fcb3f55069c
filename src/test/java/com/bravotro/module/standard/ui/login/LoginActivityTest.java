/*
 * Checks the native login screen and the password change flow through PluginHost against a local
 * DispatchServer. The first test reaches the login screen by starting the config page and routing
 * from it, fills in account, password and server address, and expects a successful login, the
 * current user's number and the home activity. The second logs in, changes the password from the
 * settings route, confirms with a separate raw WebSocket client that the server accepts the new
 * password, and expects the success screen to lead back to login with the session ended. stop
 * tears down in order: location service, app exit, a short wait, then the server.
 */
package com.bravotro.module.standard.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.bravotro.common.core.RdsContext;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.ui.RdsMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.File;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.List;

import dispatchserver.DispatchServer;
import example.PluginHost;

/** The plugin's AAR mode leaves out every entry to the login screen (the JS login replaces it): it opens through its router entry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginActivityTest {
    private DispatchServer server;
    private PluginHost host;

    @After
    public void stop() throws Exception {
        host.call("rdsplugin", "stopLocationService", new JSONArray());
        host.call("rdsplugin", "exitApp", new JSONArray());
        host.waitFor(0.2);
        server.stop();
    }

    /**
     * The newest launched activity is taken as the screen just opened; an empty list would throw
     * here.
     */
    private Activity last() {
        List<Activity> launched = host.getLaunched();
        return launched.get(launched.size() - 1);
    }

    @Test
    public void loginScreenLogsInAndOpensHome() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
        host = new PluginHost(new File("target/screens"));
        host.call("rdsplugin", "startConfigPage", new JSONArray());
        // RouterManager needs an activity to start from, and the config page just opened supplies
        // it.
        RouterManager.startLoginActivity(last());
        host.waitFor(1);
        // The login screen's three fields are filled in next, the server field as host:port using
        // the server's WebSocket port.
        Activity login = last();
        ((TextView) login.findViewById(R.id.edit_account)).setText("u1002");
        ((TextView) login.findViewById(R.id.edit_pwd)).setText("pw1002");
        ((TextView) login.findViewById(R.id.edit_vip)).setText("127.0.0.1:" + server.wsPort);
        login.findViewById(R.id.tv_login).performClick();
        // A fixed 4-second wait lets the login round trip and the switch to home finish.
        host.waitFor(4);
        assertTrue(RdsContext.getLoginServer().isLoginSuccess());
        // The logged-in user's phorex is 1002, the number of account u1002.
        assertEquals("1002", RdsContext.getCurrentUser().getPhorex());
        assertTrue(login.isFinishing());
        assertEquals(RdsMainActivity.class, last().getClass());
    }

    /** Whether the server takes this account and password now (a second terminal logs in). */
    private boolean serverAccepts(String account, String password) throws Exception {
        // A one-element array lets the anonymous client's callback, which runs on the client's
        // thread, hand the reply back; the latch marks its arrival.
        String[] reply = new String[1];
        CountDownLatch answered = new CountDownLatch(1);
        WebSocketClient device = new WebSocketClient(new URI("ws://127.0.0.1:" + server.wsPort + "/ws")) {
            @Override public void onOpen(ServerHandshake handshake) { }
            // Any text frame is taken as the login answer.
            @Override public void onMessage(String message) { reply[0] = message; answered.countDown(); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        device.connectBlocking(5, TimeUnit.SECONDS);
        // The login command is written by hand with msgid 1, with account and password spliced in
        // as raw strings.
        device.send("{\"cmd\":\"login\",\"msgid\":\"1\",\"data\":{\"account\":\"" + account + "\",\"password\":\"" + password + "\"}}");
        // Waits up to 5 seconds; if no answer comes, reply[0] stays null.
        answered.await(5, TimeUnit.SECONDS);
        device.closeBlocking();
        // A res_code of 0 means the server accepted the account and password.
        return "0".equals(JSON.parseObject(reply[0]).getString("res_code"));
    }

    @Test
    public void passwordChangedOnTheServerThenBackToLogin() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
        host = new PluginHost(new File("target/screens"));
        host.login("u1002", "pw1002", server.wsPort);
        host.waitFor(3);
        host.call("rdsplugin", "startSettingPage", new JSONArray());
        // The modify-password screen is routed from the settings page just opened, which supplies
        // the starting activity.
        RouterManager.startModifyPasswordActivity(last());
        host.waitFor(0.5);
        Activity modify = last();
        ((TextView) modify.findViewById(R.id.emodify_pwd)).setText("new1002");
        ((TextView) modify.findViewById(R.id.modify_pwd_admit)).setText("new1002");
        // Both fields hold the same new password, so the confirmation matches.
        modify.findViewById(R.id.tv_admit).performClick();
        host.waitFor(2);
        Activity done = last();
        assertEquals(ModifySuccessActivity.class, done.getClass());
        // Acceptance by the server shows the change reached it, not just the local screen.
        assertTrue(serverAccepts("u1002", "new1002"));

        done.findViewById(R.id.tv_goBackHome).performClick();
        host.waitFor(1);
        assertEquals(LoginActivity.class, last().getClass());
        // Going back to login also ends the logged-in state.
        assertFalse(RdsContext.getLoginServer().isLoginSuccess());
    }
}
