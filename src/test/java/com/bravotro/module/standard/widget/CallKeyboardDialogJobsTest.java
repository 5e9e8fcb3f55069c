/*
 * Checks the home screen's dial pad against a local dispatch server: the pad is opened from the
 * bottom bar, 1004 is typed key by key, and an audio or a video call is placed. One server is
 * shared by the whole class, while every test logs in on a new host and logs out afterwards. The
 * dial helper leaves the typed number on the pad, and connectedCall waits until the call service
 * reports a connected session to 1004, which it then returns.
 */
package com.bravotro.module.standard.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.ui.RdsMainActivity;
import com.bravotro.module.standard.ui.call.CallActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import dispatchserver.DispatchServer;
import example.PluginHost;

/** U4: the dial pad opened from the home screen's "拨号", a number typed and called, audio and video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallKeyboardDialogJobsTest {
    /**
     * Static so it is started once in startServer and stopped once in stopServer, shared by both
     * tests.
     */
    private static DispatchServer server;
    private PluginHost host;
    private Activity home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openHome() throws Exception {
        // Screenshots go to their own folder under target/screens.
        host = new PluginHost(new File("target/screens/dialpad"));
        host.login("u1001", "pw1001", server.wsPort);
        host.call("rdsplugin", "startMainPage", new JSONArray());
        // Blocks until RdsMainActivity is launched, so home is the main screen and not a screen
        // opened earlier.
        home = host.launched(RdsMainActivity.class);
    }

    @After
    public void logout() throws Exception {
        // Ends the session after each test, so the next test's login starts clean against the
        // shared server.
        host.logout();
    }

    /** Opens the pad from the bottom bar and types 1004. */
    private void dial() throws Exception {
        assertTrue(PluginHost.clickText(home.findViewById(R.id.bottom_recycle), "拨号"));
        // The key views exist only once the pad has been shown, so the test waits for main_1
        // before pressing keys.
        host.waitUntil(() -> home.findViewById(R.id.main_1) != null);
        // The keys are pressed in order, 1, 0, 0, 4, giving the "1004" checked below.
        for (int key : new int[]{R.id.main_1, R.id.main_0, R.id.main_0, R.id.main_4}) {
            assertTrue(home.findViewById(key).performClick());
        }
        assertEquals("1004", ((TextView) home.findViewById(R.id.phonenumber)).getText().toString());
        host.screenshot(home);
    }

    private NgnAVSession connectedCall() throws Exception {
        // The call screen must be launched first; the session is then polled until it exists and
        // is connected.
        host.launched(CallActivity.class);
        host.waitUntil(() -> RdsContext.getCallService().getCurrentAvSession() != null
                && RdsContext.getCallService().getCurrentAvSession().isConnected());
        NgnAVSession session = RdsContext.getCallService().getCurrentAvSession();
        // The far end shown for the session must be the typed 1004, proving the pad's number and
        // not another was called.
        assertEquals("1004", RdsContext.getCallService().getRemoteDisplayInfo(session.getId()).getPhorex());
        return session;
    }

    @Test
    public void typedNumberIsCalled() throws Exception {
        dial();
        assertTrue(home.findViewById(R.id.iv_call).performClick());
        assertEquals(CallType.Audio, connectedCall().getMediaType());
    }

    @Test
    public void typedNumberIsVideoCalled() throws Exception {
        dial();
        assertTrue(home.findViewById(R.id.iv_video).performClick());
        // isVideoType is used instead of an equality check, so any video media type passes.
        assertTrue(CallType.isVideoType(connectedCall().getMediaType()));
    }
}
