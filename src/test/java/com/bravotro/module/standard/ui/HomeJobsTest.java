/*
 * Starts one DispatchServer per class from the JSON data file and drives the home screen through a
 * PluginHost that writes screenshots under target/screens/home. Each test logs in as u1001, opens
 * the home screen through the plugin's startMainPage call and waits for a current channel. It then
 * works the screen's views by touch or click, or has the server or a second SIP phone act as
 * another party. State changes arrive on other threads, so checks use waitUntil polling rather
 * than immediate asserts. Each test ends with a logout, and the server stops after the last test.
 */
package com.bravotro.module.standard.ui;

import static example.PluginHost.clickText;
import static example.PluginHost.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.sip.NgnInviteSession;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.ui.call.CallActivity;
import com.bravotro.module.standard.ui.ptt.PttActivity;

import org.doubango.tinyWRAP.SipStack;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import dispatchserver.DispatchServer;
import dispatchserver.WsClient;
import example.PluginHost;

/** U1-U3: the home screen's jobs, from its own controls, logged in as u1001 against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {
    /**
     * Shared by all tests, which read its wsPort, httpPort and sipPort fields.
     */
    private static DispatchServer server;
    private PluginHost host;
    private RdsMainActivity home;

    @BeforeClass
    public static void startServer() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        host = new PluginHost(new File("target/screens/home"));
    }

    @After
    public void tearDown() throws Exception {
        // Each test's openHome logs in again, so each test starts from a logged-out host.
        host.logout();
    }

    /** Logs in as u1001 and opens the home screen as the JS caller does. */
    private void openHome() throws Exception {
        host.login("u1001", "pw1001", server.wsPort);
        // startMainPage takes no arguments, hence the empty array.
        host.call("rdsplugin", "startMainPage", new JSONArray());
        home = host.launched(RdsMainActivity.class);
        // The current channel arrives after login, and every test here needs it.
        host.waitUntil(() -> RdsContext.getChannelService().getCurrentChannel() != null);
    }

    /** Opens the home screen and enters the talk group with a tap on the centre button; the person allows drawing over other apps when asked. */
    private void openHomeInTalkGroup() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        openHome();
        View centre = home.findViewById(R.id.rl_center_container);
        PluginHost.touch(centre, MotionEvent.ACTION_DOWN);
        PluginHost.touch(centre, MotionEvent.ACTION_UP);
        // The tap's result shows up only once the channel has an AV session.
        host.waitUntil(() -> RdsContext.getChannelService().getChannelAvSession() != null);
    }

    @Test
    public void circleMenuShowsTheFactoryEntriesAndOpensPtt() throws Exception {
        openHome();
        ViewGroup circle = home.findViewById(R.id.circlemenu);
        // DefaultEntryFactory shows every entry; settings is always there
        for (String entry : new String[]{"IM", "地图", "会商", "设置"}) {
            assertNotNull(entry, findText(circle, entry));
        }
        // Tapping the label opens PttActivity, whose group name is the one from the server's data.
        assertTrue(findText(circle, "对讲机").performClick());
        PttActivity ptt = host.launched(PttActivity.class);
        assertEquals("Patrol talk group", ((TextView) ptt.findViewById(R.id.tv_ppt_GroupName)).getText().toString());
    }

    @Test
    public void holdingTheCentreButtonTakesTheFloorAndReleasingGivesItBack() throws Exception {
        openHome();
        View centre = home.findViewById(R.id.rl_center_container);
        // Only DOWN is sent, so the floor is held until the UP further on.
        PluginHost.touch(centre, MotionEvent.ACTION_DOWN);
        // the speaker is set on the socket's thread; the home screen hears of it on the main thread
        TextView speaking = home.findViewById(R.id.tv_Speaking_PPT);
        // The expected text is the speaker's name from the server's data followed by a fixed
        // suffix.
        host.waitUntil(() -> "Zhang Wei正在说话".equals(speaking.getText().toString()));
        assertEquals("1001", RdsContext.getChannelService().observableSpeaker().getData().getPhorex());
        TextView group = home.findViewById(R.id.tv_current_name_PPT);
        // After half a second of speaking, the group label must still show the group's name.
        host.waitFor(0.5);
        assertEquals("Patrol talk group", group.getText().toString());
        host.screenshot(home);
        PluginHost.touch(centre, MotionEvent.ACTION_UP);
        // Releasing is expected to clear the speaker back to null.
        host.waitUntil(() -> RdsContext.getChannelService().observableSpeaker().getData() == null);
        host.waitFor(0.5);
        assertEquals("Patrol talk group", group.getText().toString());
        // Giving back the floor must leave the channel's session connected.
        assertTrue(RdsContext.getChannelService().getChannelAvSession().isConnected());
    }

    @Test
    public void holdingSosCallsTheSosNumber() throws Exception {
        RdsContext.getSettingService().setSosEnable(true);
        // Set before the home screen opens; the SOS button is then expected to be visible.
        RdsContext.getSettingService().setSosPhonex("1004");
        openHome();
        // what the SOS settings screen keeps for the logged-in user
        RdsContext.getCurrentUser().setSosPhone("1004");
        View sos = home.findViewById(R.id.iv_sos);
        assertEquals(View.VISIBLE, sos.getVisibility());
        PluginHost.touch(sos, MotionEvent.ACTION_DOWN);
        // The button is held for 1.5 seconds of waiting before it is released.
        host.waitFor(1.5);
        PluginHost.touch(sos, MotionEvent.ACTION_UP);
        CallActivity call = host.launched(CallActivity.class);
        host.waitUntil(() -> RdsContext.getCallService().getCurrentAvSession() != null
                && RdsContext.getCallService().getCurrentAvSession().isConnected());
        NgnAVSession session = RdsContext.getCallService().getCurrentAvSession();
        assertTrue(session.isSos());
        // The remote party's number must be the SOS number set above.
        assertEquals("1004", RdsContext.getCallService().getRemoteDisplayInfo(session.getId()).getPhorex());
        host.screenshot(call);

        // the next direct call is a plain one
        session.hangUpCall();
        // The SOS call must be fully terminated before the next call is placed.
        host.waitUntil(() -> session.getState() == NgnInviteSession.InviteState.TERMINATED);
        // makeDirectCall returns a session id, which getSession turns back into the session.
        NgnAVSession direct = NgnAVSession.getSession(RdsContext.getCallService().makeDirectCall("1004", false));
        assertFalse(direct.isSos());
        direct.hangUpCall();
    }

    @Test
    public void talkGroupAddReminderJoinsTheNewGroup() throws Exception {
        openHomeInTalkGroup();
        // the dispatcher adds this user to a new talk group
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort
                + "/dispatch/api?cmd=channel_add_user&channel_id=9100&channel_name=Incident&users=101").openConnection();
        assertEquals(200, http.getResponseCode());

        // shownDialog gives the reminder's view so its button can be found by its label.
        View reminder = host.shownDialog();
        host.screenshot(home);
        assertTrue(clickText(reminder, "加入"));
        // The app first switches channel, and the label then follows on the main thread, so the
        // two are waited for one after the other.
        host.waitUntil(() -> RdsContext.getChannelService().getCurrentChannel() != null
                && "9100".equals(RdsContext.getChannelService().getCurrentChannel().getChannel_id()));
        host.waitUntil(() -> "Incident".equals(((TextView) home.findViewById(R.id.tv_current_name_PPT)).getText().toString()));
    }

    @Test
    public void incomingCallReminderInTheTalkGroupAnswersTheCall() throws Exception {
        openHomeInTalkGroup();
        // A separate SIP stack registers as 1002 and calls 1001; the finally stops it even when an
        // assertion fails.
        SipStack liNa = PluginHost.sipPhoneCalls(server.sipPort, "1002", "pw1002", "1001");
        try {
            View reminder = host.shownDialog();
            assertNotNull(findText(reminder, "Li Na正在语音呼叫,是否接听？"));
            assertTrue(clickText(reminder, "接听"));
            host.launched(CallActivity.class);
            host.waitUntil(() -> RdsContext.getCallService().getCurrentAvSession() != null && RdsContext.getCallService().getCurrentAvSession().isConnected());
            assertEquals("1002", RdsContext.getCallService().getRemoteDisplayInfo(RdsContext.getCallService().getCurrentAvSession().getId()).getPhorex());
        } finally {
            liNa.stop();
        }
    }

    @Test
    public void dispatchCallReminderStartsTheDispatchVideoCall() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        openHome();
        // the dispatcher tells this user to send video to terminal 1004
        WsClient dispatcher = new WsClient(server, "d2001", "pw2001");
        try {
            // An im_msg with content_type 6 and an isTarget phorex of 1004, addressed to receiver
            // 101; res_code "0" is the accepted reply. The client is closed at once because the
            // reminder comes from the app's own connection.
            assertEquals("0", dispatcher.request("im_msg", "\"receiver\":\"101\",\"is_group\":0,\"content_type\":6,"
                    + "\"content\":\"调度视频呼叫\",\"isTarget\":{\"phorex\":\"1004\"}").getString("res_code"));
        } finally {
            dispatcher.close();
        }
        View reminder = host.shownDialog();
        assertNotNull(findText(reminder, "调度视频呼叫"));
        assertTrue(clickText(reminder, "接听"));
        host.launched(CallActivity.class);
        host.waitUntil(() -> RdsContext.getCallService().getCurrentAvSession() != null && RdsContext.getCallService().getCurrentAvSession().isConnected());
        NgnAVSession session = RdsContext.getCallService().getCurrentAvSession();
        assertTrue(session.isVideoDispatch());
        // The dialled URI is compared in full, so it pins the exact form the app builds for a
        // video dispatch to 1004.
        assertEquals("sip:*1*1004@127.0.0.1", session.getRemotePartyUri());
        // launched is called again only to get the activity for the screenshot.
        host.screenshot(host.launched(CallActivity.class));
    }
}
