/*
 * Starts one DispatchServer per class, and before each test logs in as u1001, loads contacts,
 * requests the plugin's permissions and idles. Outgoing calls go to 1004 through the plugin's
 * callVoicePhone or callVideoPhone, and incoming ones come from a separate SIP stack registered as
 * 1002. Each test presses the call screen's own controls, waits until the current session reaches
 * the expected state, and usually checks the newest call-history entry. After each test, the
 * second SIP stack is stopped if one was started, and the host logs out.
 */
package com.bravotro.module.standard.ui.call;

import static example.PluginHost.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnHistoryEvent;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.service.FloatVideoWindowService;
import com.bravotro.module.standard.widget.ConfirmDialog;

import org.doubango.tinyWRAP.SipStack;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.util.List;

import dispatchserver.DispatchServer;
import example.PluginHost;

/** U18: the in-call screen's jobs, from its own controls, logged in as u1001 against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CallJobsTest {
    private static DispatchServer server;
    private PluginHost host;
    /**
     * Set only by tests that start a second SIP phone; logout stops it so it cannot outlive a
     * failed test.
     */
    private SipStack other;

    @BeforeClass
    public static void startServer() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void login() throws Exception {
        host = new PluginHost(new File("target/screens/call"));
        host.login("u1001", "pw1001", server.wsPort);
        host.call("rdsplugin", "loadContact", new JSONArray());
        // the page has the person allow the plugin's permissions first, so the call screen sets up
        // without a prompt and hears the answer that comes seconds after the call
        host.call("rdsplugin", "requestPermission", new JSONArray());
        // Runs main-looper work queued by the calls above before the test begins.
        host.idle();
    }

    @After
    public void logout() throws Exception {
        if (other != null) {
            other.stop();
        }
        host.logout();
    }

    private NgnAVSession current() {
        // Null whenever no call is up, so callers check for null before using it.
        return RdsContext.getCallService().getCurrentAvSession();
    }

    /** The call history's newest entry, read as the contacts' history tab reads its first page. */
    private NgnHistoryEvent newestHistory() {
        // Page size 20 from offset 0; returning null for a null or empty list lets wait loops poll
        // before any entry is saved.
        List<NgnHistoryEvent> events = RdsContext.getHistoryService().loadHistoryEvent(20, 0);
        return events == null || events.isEmpty() ? null : events.get(0);
    }

    /** Calls the desk terminal, 1004, through the given JS method; the call screen, once the terminal has answered. */
    private CallActivity callDeskTerminal(String method) throws Exception {
        // The number is passed as a one-element JSON string array, the form the plugin's methods
        // take.
        host.call("rdsplugin", method, JSONArray.parseArray("[\"1004\"]"));
        CallActivity call = host.launched(CallActivity.class);
        host.waitUntil(() -> current() != null && current().isConnected());
        return call;
    }

    @Test
    public void outgoingCallMutesSpeaksAndHangsUpIntoTheHistory() throws Exception {
        CallActivity call = callDeskTerminal("callVoicePhone");
        NgnAVSession session = current();
        // The controls are added after the activity launches, so the test waits for them before
        // reading the name.
        host.waitUntil(() -> call.findViewById(R.id.imb_mute) != null);
        assertEquals("Desk terminal", ((TextView) call.findViewById(R.id.tv_name)).getText().toString());

        assertTrue(call.findViewById(R.id.imb_mute).performClick());
        // Mute takes effect asynchronously, and the button's selected state is checked only after
        // it has.
        host.waitUntil(session::isMicrophoneMute);
        assertTrue(call.findViewById(R.id.imb_mute).isSelected());
        // The speaker state is read before the click and waited on to flip, so the test holds
        // whichever state the call starts in.
        boolean speaker = session.isSpeakerOn();
        assertTrue(call.findViewById(R.id.imb_out).performClick());
        host.waitUntil(() -> session.isSpeakerOn() != speaker);
        host.screenshot(call);
        // the headset's accept of a new call, sent by another app, leaves this call up
        call.sendBroadcast(new android.content.Intent("com.bravotro.rdsapp.headset.accept.new.session"));
        // A one-second wait gives the broadcast time to be handled before the call is checked.
        host.waitFor(1);
        assertTrue(session.isConnected());

        assertTrue(call.findViewById(R.id.iv_Hang).performClick());
        // Both the screen finishing and the session being released are required before history is
        // read.
        host.waitUntil(() -> call.isFinishing() && NgnAVSession.getSession(session.getId()) == null);
        // History is written after the hang-up, so the test waits for an entry for 1004 before
        // checking its type and status.
        host.waitUntil(() -> newestHistory() != null && "1004".equals(newestHistory().getmDisplayPhonex()));
        assertEquals(NgnHistoryEvent.EventType.Audio, newestHistory().getEventType());
        assertEquals(NgnHistoryEvent.StatusType.Outgoing, newestHistory().getStatus());
    }

    @Test
    public void incomingCallIsAnsweredOnTheReminderAndHungUp() throws Exception {
        other = PluginHost.sipPhoneCalls(server.sipPort, "1002", "pw1002", "1001");

        // The incoming call opens the call screen without any action from the test.
        CallActivity call = host.launched(CallActivity.class);
        host.waitUntil(() -> call.findViewById(R.id.iv_Pick) != null);
        assertEquals("Li Na", ((TextView) call.findViewById(R.id.tv_name)).getText().toString());
        host.screenshot(call);
        assertTrue(call.findViewById(R.id.iv_Pick).performClick());
        host.waitUntil(() -> current() != null && current().isConnected());
        // The short wait lets the connected screen update before the second screenshot.
        host.waitFor(0.2);
        host.screenshot(call);
        assertTrue(call.findViewById(R.id.iv_Hang).performClick());
        host.waitUntil(call::isFinishing);
        host.waitUntil(() -> newestHistory() != null && "1002".equals(newestHistory().getmDisplayPhonex()));
        assertEquals(NgnHistoryEvent.StatusType.Incoming, newestHistory().getStatus());
    }

    @Test
    public void videoCallStopsItsCameraMutesAndHangsUp() throws Exception {
        CallActivity call = callDeskTerminal("callVideoPhone");
        NgnAVSession session = current();
        host.waitUntil(() -> call.findViewById(R.id.imb_video_camera) != null);
        // A video call starts out sending video, and the camera button must stop it.
        assertTrue(session.isSendingVideo());
        assertTrue(call.findViewById(R.id.imb_video_camera).performClick());
        host.waitUntil(() -> !session.isSendingVideo());
        assertTrue(call.findViewById(R.id.imb_video_mute).performClick());
        host.waitUntil(session::isMicrophoneMute);
        host.screenshot(call);
        // The video layout has its own hang-up button.
        assertTrue(call.findViewById(R.id.imb_vidoe_hung).performClick());
        host.waitUntil(() -> call.isFinishing() && NgnAVSession.getSession(session.getId()) == null);
        host.waitUntil(() -> newestHistory() != null && newestHistory().getEventType() == NgnHistoryEvent.EventType.Video);
    }

    @Test
    public void secondIncomingCallAnsweredEndsTheFirst() throws Exception {
        CallActivity call = callDeskTerminal("callVoicePhone");
        NgnAVSession first = current();
        other = PluginHost.sipPhoneCalls(server.sipPort, "1002", "pw1002", "1001");
        // A second call arriving during a connected one must show a ConfirmDialog, which is waited
        // for until it is the latest dialog and showing.
        host.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog && ShadowDialog.getLatestDialog().isShowing());
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        host.screenshot(call);
        // The answer button is found by its label in the dialog's decor view.
        assertTrue(clickText(confirm.getWindow().getDecorView(), "接听"));
        // Answering must release the first session and leave the new call connected.
        host.waitUntil(() -> NgnAVSession.getSession(first.getId()) == null && current() != null && current().isConnected());
        assertEquals("1002", RdsContext.getCallService().getRemoteDisplayInfo(current().getId()).getPhorex());
    }

    @Test
    public void shrunkCallFloatsAWindowThatTicksAndHangsUp() throws Exception {
        // The floating window needs permission to draw over other apps.
        ShadowSettings.setCanDrawOverlays(true);
        // The same steps run for a voice call and a video call; each pass ends with no session and
        // no floating window, so the next pass starts clean.
        for (String method : new String[]{"callVoicePhone", "callVideoPhone"}) {
            CallActivity call = callDeskTerminal(method);
            NgnAVSession session = current();
            // Voice and video calls have different mute buttons, so either one counts as the
            // controls being ready.
            host.waitUntil(() -> call.findViewById(R.id.imb_mute) != null || call.findViewById(R.id.imb_video_mute) != null);
            assertTrue(call.findViewById(R.id.rl_scale).performClick());
            host.waitUntil(FloatVideoWindowService::isRunning);
            WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
            // The floating window is the view added to the window manager that contains ll_hung;
            // get() throws if there is none.
            View window = ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews().stream().filter(v -> v.findViewById(R.id.ll_hung) != null).findFirst().get();
            TextView hangUp = window.findViewById(R.id.tv_hung);
            // The hang-up label is filled in after the window appears, so the test waits for its
            // text.
            host.waitUntil(() -> "挂断".equals(hangUp.getText().toString()));
            // the call's time goes on in the window, tick by tick
            TextView time = window.findViewById(R.id.tv_type);
            // Each pass takes a snapshot of the time text and waits until it differs, so two
            // passes see two updates.
            for (int tick = 0; tick < 2; tick++) {
                String shown = time.getText().toString();
                host.waitUntil(() -> !shown.equals(time.getText().toString()));
            }
            host.screenshot(window, "FloatVideoWindow-" + method);
            assertTrue(window.findViewById(R.id.ll_hung).performClick());
            host.waitUntil(() -> NgnAVSession.getSession(session.getId()) == null && !FloatVideoWindowService.isRunning());
            // Hanging up must remove the window from the window manager, leaving the view without
            // a parent.
            assertTrue(window.getParent() == null);
        }
    }
}
