/*
 * Starts one dispatch server for the whole class. Before each test it logs a new plugin host in as
 * u1001, opens the PTT page and waits until it shows the patrol talk group; after each test it
 * logs out. The tests hold and release the speak control while watching the channel service's
 * observable speaker, switch groups through the change-group pop-up, and call a member from the
 * member pop-up. A row helper opens a bottom-bar pop-up and finds a row by its shown name.
 */
package com.bravotro.module.standard.ui.ptt;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bravotro.common.core.RdsContext;
import com.bravotro.module.standard.R;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import dispatchserver.DispatchServer;
import example.PluginHost;

/** U17: the PTT screen's jobs from its own controls, logged in as u1001 against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PttJobsTest {
    private static DispatchServer server;
    private PluginHost host;
    private PttActivity ptt;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server is static because JUnit class hooks are static; all tests share it, and only
        // the host is made per test.
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void openPtt() throws Exception {
        host = new PluginHost(new File("target/screens/ptt"));
        host.login("u1001", "pw1001", server.wsPort);
        host.call("rdsplugin", "startPttPage", new JSONArray());
        ptt = host.launched(PttActivity.class);
        // The page counts as ready once the group name shows, and every test starts from this
        // group.
        host.waitUntil(() -> "Patrol talk group".equals(((TextView) ptt.findViewById(R.id.tv_ppt_GroupName)).getText().toString()));
    }

    @After
    public void logout() throws Exception {
        host.logout();
    }

    @Test
    public void holdingSpeakTakesTheFloorAndReleasingGivesItBack() throws Exception {
        View speak = ptt.findViewById(R.id.iv_ppt_Speak);
        // Only DOWN is sent here, so the control stays pressed until the UP further on.
        PluginHost.touch(speak, MotionEvent.ACTION_DOWN);
        host.waitUntil(() -> RdsContext.getChannelService().observableSpeaker().getData() != null);
        // The speaker is the logged-in user, phorex 1001.
        assertEquals("1001", RdsContext.getChannelService().observableSpeaker().getData().getPhorex());
        // the group's name and its in/all count stay through the take and the release
        TextView groupName = ptt.findViewById(R.id.tv_ppt_GroupName);
        host.waitFor(0.5);
        assertEquals("Patrol talk group", groupName.getText().toString());
        // The in/all count reads 2/4 while the floor is held.
        assertEquals("2/4", ((TextView) ptt.findViewById(R.id.tv_pptCeshi)).getText().toString());
        host.screenshot(ptt);
        PluginHost.touch(speak, MotionEvent.ACTION_UP);
        // Releasing the control sets the speaker back to null.
        host.waitUntil(() -> RdsContext.getChannelService().observableSpeaker().getData() == null);
        host.waitFor(0.5);
        assertEquals("Patrol talk group", groupName.getText().toString());
    }

    /** The rows of the pop-up a bottom-bar button opens, by the name they show. */
    private View row(int button, String name) throws Exception {
        // The click opens a dialog, and its rows are read from the latest dialog's recyclerView.
        ptt.findViewById(button).performClick();
        host.waitFor(0.3);
        RecyclerView rows = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        // Only rows laid out as children are searched; any name not among them ends in the
        // AssertionError.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (name.equals(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void switchGroupJoinsTheGroupTickedInThePopUp() throws Exception {
        row(R.id.ll_ppt_ChangeGroup, "Duty talk group").performClick();
        // Confirming in the same dialog joins the ticked group.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_admit).performClick();
        host.waitUntil(() -> "Duty talk group".equals(((TextView) ptt.findViewById(R.id.tv_ppt_GroupName)).getText().toString()));
        // The duty talk group's channel id is 9002.
        assertEquals("9002", RdsContext.getChannelService().getCurrentChannel().getChannel_id());
        host.screenshot(ptt);
    }

    @Test
    public void memberPopUpCallsTheTickedMember() throws Exception {
        View desk = row(R.id.ll_ppt_member, "Desk terminal");
        desk.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_ppt_call).performClick();
        // Waits until a call session exists and is connected.
        host.waitUntil(() -> RdsContext.getCallService().getCurrentAvSession() != null && RdsContext.getCallService().getCurrentAvSession().isConnected());
        // Hangs up by session id, so no call is left open when the after-hook logs out.
        RdsContext.getCallService().hangUpCall(RdsContext.getCallService().getCurrentAvSession().getId());
        host.waitFor(0.5);
    }
}
