/*
 * Before each test, logs u1001 into a fresh dispatch server and opens the meeting page through the
 * plugin, keeping the MeetingActivity. Helpers find the voice tab's list by the fragment argument
 * messageType 0, tick a user by id in the contact picker and confirm, and read a member's state
 * back from the server's HTTP API. The tests create a meeting from picked members; join, mute and
 * leave "Morning briefing", checked on the server as meeting 8001, member 1001; add a member from
 * the in-call screen; and check that the video tab shows a toast and leaves the pager on the voice
 * tab.
 */
package com.bravotro.module.standard.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnMeetEntity;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.widget.CommonTitleBar;
import com.bravotro.module.standard.widget.treeview.TreeBaseAdapter;
import com.bravotro.module.standard.widget.treeview.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import dispatchserver.DispatchServer;
import example.PluginHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingActivityTest {
    private DispatchServer server;
    private PluginHost host;
    private MeetingActivity meeting;

    @Before
    public void openMeetings() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
        host = new PluginHost(new File("target/screens"));
        host.login("u1001", "pw1001", server.wsPort);
        host.waitFor(4);
        host.call("rdsplugin", "startMeetingPage", JSON.parseArray("[]"));
        host.waitFor(2);
        // The meeting page is taken as the last launched activity.
        meeting = (MeetingActivity) last();
    }

    @After
    public void stop() throws Exception {
        host.call("rdsplugin", "stopLocationService", new JSONArray());
        host.call("rdsplugin", "exitApp", new JSONArray());
        host.waitFor(0.2);
        server.stop();
    }

    private Activity last() {
        List<Activity> launched = host.getLaunched();
        return launched.get(launched.size() - 1);
    }

    /** The meetings the voice tab shows. */
    private List<NgnMeetEntity> voiceList() {
        // An unchecked cast; if voiceView returns null, this call throws.
        return ((BaseQuickAdapter<NgnMeetEntity, ?>) voiceView().getAdapter()).getData();
    }

    private RecyclerView voiceView() {
        // The first fragment whose messageType argument is 0 is treated as the voice tab; null is
        // returned if none matches.
        for (Fragment f : meeting.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("messageType") == 0) return f.getView().findViewById(R.id.rv_pub);
        }
        return null;
    }

    @Test
    public void createsAMeetingWithThePickedMembers() throws Exception {
        // The first voice meeting in the stub data.
        assertEquals("Morning briefing", voiceList().get(0).getMeetname());
        // the title bar's right button opens the contact picker
        View right = null;
        // A breadth-first walk of the title bar; the last ImageButton found is taken as the
        // right-hand button.
        for (java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>(List.of(meeting.titleBar)); !q.isEmpty(); ) {
            View v = q.poll();
            if (v instanceof ImageButton) right = v;
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) q.add(((ViewGroup) v).getChildAt(i));
        }
        right.performClick();
        Activity picker = pick("102");
        // The finished picker's intent, result code and result intent are handed to the meeting
        // activity by hand as the activity result.
        shadowOf(meeting).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        host.waitFor(2);
        host.screenshot(picker);
        // Prints each meeting's name, number and member count; the test makes no assertion after
        // the pick.
        for (NgnMeetEntity m : voiceList()) System.out.println("MEET " + m.getMeetname() + " " + m.getMeetnum() + " " + m.getMembers().size());
        host.screenshot(meeting);
    }

    /** Ticks the user with the given id in the contact picker that opens, and admits the pick. */
    private Activity pick(String id) throws Exception {
        host.waitFor(2);
        Activity picker = last();
        ListView tree = picker.findViewById(R.id.exListview);
        // Lays out the tree so its rows exist as child views before any is clicked.
        PluginHost.layout(tree);
        for (int i = 0; i < tree.getCount(); i++) {
            // Rows hold TreeNode items, and the matching row's view is at its position minus the
            // first visible position; every row with that id gets its check area clicked.
            if (id.equals(((TreeNode) tree.getItemAtPosition(i)).getId())) {
                tree.getChildAt(i - tree.getFirstVisiblePosition()).findViewById(R.id.rl_check).performClick();
            }
        }
        picker.findViewById(R.id.tv_admit).performClick();
        // Confirming the pick must finish the picker.
        assertTrue(picker.isFinishing());
        return picker;
    }

    /** The server's view of a meeting member (dispatch/api meet_member_users). */
    private JSONObject member(String meetnum, String phorex) throws Exception {
        // Queries meet_member_users for the meeting number and returns the first member whose
        // phorex matches, or null if none does.
        String url = "http://127.0.0.1:" + server.httpPort + "/dispatch/api?cmd=meet_member_users&meetnum=" + meetnum;
        try (InputStream in = new URL(url).openStream()) {
            for (Object o : JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data")) {
                if (phorex.equals(((JSONObject) o).getString("phorex"))) return (JSONObject) o;
            }
        }
        return null;
    }

    @Test
    public void joinsMutesAndLeavesAMeeting() throws Exception {
        // tapping "Morning briefing" starts it and joins
        voiceView().findViewHolderForAdapterPosition(0).itemView.performClick();
        // The four-second wait lets the meeting start and the join reach the server before the
        // server is asked.
        host.waitFor(4);
        Activity call = last();
        // A true comein on the server means 1001 has joined meeting 8001.
        assertTrue(member("8001", "1001").getBooleanValue("comein"));

        call.findViewById(R.id.tv_meet_mute).performClick();
        host.waitFor(1);
        // The mute button sets the member's mute flag on the server.
        assertTrue(member("8001", "1001").getBooleanValue("mute"));
        host.screenshot(call);

        // Quitting clears comein on the server and finishes the call screen.
        call.findViewById(R.id.tv_meet_quit).performClick();
        host.waitFor(2);
        assertFalse(member("8001", "1001").getBooleanValue("comein"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void addsAMemberFromTheInCallScreen() throws Exception {
        voiceView().findViewHolderForAdapterPosition(0).itemView.performClick();
        host.waitFor(4);
        Activity call = last();
        ((CommonTitleBar) call.findViewById(R.id.meet_toolbar)).getLeftImageButton().performClick();
        // The picker here opens from the in-call title bar's left button.
        Activity picker = pick("103");
        shadowOf(call).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the server adds Wang Fang, 1003, and the in-call screen lists her
        RecyclerView members = call.findViewById(R.id.recycleMeet);
        // Waits until the in-call member list has four rows, then checks that the server and the
        // list both contain 1003.
        host.waitUntil(() -> members.getAdapter().getItemCount() == 4);
        assertTrue(member("8001", "1003") != null);
        assertTrue(((BaseQuickAdapter<NgnUserEntity, ?>) members.getAdapter()).getData().stream().anyMatch(u -> "1003".equals(u.getPhorex())));
        host.screenshot(call);
    }

    @Test
    public void theVideoTabStaysBehindTheRefusedLicence() throws Exception {
        // Selects tab index 1, the video tab.
        meeting.tabLayout.getTabAt(1).select();
        host.waitFor(1);
        assertEquals("暂无视频会议许可,请联系管理员!", ShadowToast.getTextOfLatestToast());
        // The pager stays on item 0, the voice tab.
        assertEquals(0, meeting.viewPager.getCurrentItem());
    }
}
