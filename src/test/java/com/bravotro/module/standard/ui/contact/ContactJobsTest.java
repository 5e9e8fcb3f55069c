/*
 * Logs in as u1001 before each test and drives the contact screens from their own controls against
 * one DispatchServer shared by the class, following each step through the activities PluginHost
 * records. openCardFromTree and launched are the common path: open the contact page through the
 * plugin call, tap down the organisation tree, and wait until the expected activity is the newest
 * one launched. The tests cover the tree leading to a user card, a call history row opening the
 * card, search by name and by number, and the card's chat, call, map and video actions. logout
 * hangs up any call still open and exits the app, so the next test starts logged out.
 */
package com.bravotro.module.standard.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnHistoryEvent;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.bean.OrganizedItemBean;
import com.bravotro.module.standard.ui.call.CallActivity;
import com.bravotro.module.standard.ui.chat.MessageDetailActivity;
import com.bravotro.module.standard.widget.treeview.TreeNode;

import dispatchserver.DispatchServer;
import example.PluginHost;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** U5-U8: the contact screens' jobs, run from their controls, logged in as u1001 against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactJobsTest {
    /**
     * Static so one server serves the whole class, started in startServer and stopped in
     * stopServer; each login reaches it through wsPort.
     */
    private static DispatchServer server;
    private PluginHost host;
    /**
     * Supplies the running test's method name, which gives each test its own screenshot folder.
     */
    @Rule
    public final TestName name = new TestName();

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
        host = new PluginHost(new File("target/screens/contact/" + name.getMethodName()));
        host.login("u1001", "pw1001", server.wsPort);
    }

    @After
    public void logout() throws Exception {
        // A call left open by a test is hung up, and the test waits for it to end before exitApp,
        // so the next test does not start with a live session.
        if (RdsContext.getCallService().getCurrentAvSession() != null) {
            RdsContext.getCallService().hangUpCall(RdsContext.getCallService().getCurrentAvSession().getId());
            host.waitUntil(() -> RdsContext.getCallService().getCurrentAvSession() == null);
        }
        host.call("rdsplugin", "exitApp", new JSONArray());
        host.waitFor(0.5);
    }

    private <T extends Activity> T launched(Class<T> type) throws Exception {
        // Waits until the newest launched activity is of the wanted type, not merely until one
        // exists, since earlier screens stay in the list.
        host.waitUntil(() -> !host.getLaunched().isEmpty() && type.isInstance(host.getLaunched().get(host.getLaunched().size() - 1)));
        return type.cast(host.getLaunched().get(host.getLaunched().size() - 1));
    }

    /** Taps the visible tree row with this name. */
    private void tapTreeRow(ListView tree, String name) throws Exception {
        // The tree loads and expands asynchronously, so the test waits for the row to appear
        // before taking its index.
        host.waitUntil(() -> treeRow(tree, name) >= 0);
        int row = treeRow(tree, name);
        // A real row view from the adapter is passed so listeners that read the clicked view get
        // one; the row index also serves as the id.
        tree.performItemClick(tree.getAdapter().getView(row, null, tree), row, row);
        host.idle();
    }

    private static int treeRow(ListView tree, String name) {
        for (int i = 0; tree.getAdapter() != null && i < tree.getAdapter().getCount(); i++) {
            // Each adapter item is a TreeNode whose own data is an OrganizedItemBean; rows are
            // matched by display name, so the first row with that name wins.
            if (name.equals(((OrganizedItemBean) ((TreeNode) tree.getAdapter().getItem(i)).getSelfData()).getName())) {
                return i;
            }
        }
        return -1;
    }

    private UserDetailActivity openCardFromTree(String org, String name) throws Exception {
        host.call("rdsplugin", "startContactPage", new JSONArray());
        ListView tree = launched(ContentActivity.class).findViewById(R.id.exListview);
        // Headquarters is tapped first to open the top level, then the organisation, then the
        // user's row, which opens the card.
        tapTreeRow(tree, "Headquarters");
        tapTreeRow(tree, org);
        tapTreeRow(tree, name);
        return launched(UserDetailActivity.class);
    }

    @Test
    public void organisationTreeLeadsToTheUsersCard() throws Exception {
        UserDetailActivity card = openCardFromTree("Patrol team", "Li Na");
        assertEquals("Li Na", ((TextView) card.findViewById(R.id.tv_name_details)).getText().toString());
        assertEquals("1002", ((TextView) card.findViewById(R.id.tv_phone)).getText().toString());
        assertEquals("Patrol team", ((TextView) card.findViewById(R.id.tv_origin)).getText().toString());
        host.screenshot(host.getLaunched().get(0));
        host.screenshot(card);
    }

    @Test
    public void historyTabShowsTheHeldCallsAndATapOpensTheCard() throws Exception {
        // Adds a finished one-minute outgoing audio call to 1002 under the current account, so the
        // history tab has a row to show.
        NgnHistoryEvent call = new NgnHistoryEvent.AvCallEvent(false, "sip:1002@127.0.0.1");
        call.setStatus(NgnHistoryEvent.StatusType.Outgoing);
        // start is what identifies this call later, both in the history query and in the list
        // rows.
        long start = System.currentTimeMillis() - 60000;
        call.setStartTime(start);
        call.setEndTime(System.currentTimeMillis());
        call.setDisplayName("Li Na");
        call.setmDisplayAccount(RdsContext.getCurrentUser().getAccount());
        RdsContext.getHistoryService().addEvent(call);
        // Storing is asynchronous; the test waits until the first 20 events from offset 0 include
        // this start time.
        host.waitUntil(() -> RdsContext.getHistoryService().loadHistoryEvent(20, 0).stream().anyMatch(e -> e.getStartTime() == start));

        host.call("rdsplugin", "startContactPage", new JSONArray());
        ContentActivity contacts = launched(ContentActivity.class);
        ((ViewPager) contacts.findViewById(R.id.view_pager)).setCurrentItem(1);
        host.waitFor(0.5);
        // The history list is looked up in pager child 1 after the half-second wait, so that
        // page's view must exist by then.
        RecyclerView list = (RecyclerView) ((ViewPager) contacts.findViewById(R.id.view_pager)).getChildAt(1).findViewById(R.id.rv_pub);
        host.waitUntil(() -> row(list, start) >= 0);
        host.screenshot(contacts);
        // Laying the list out creates its view holders, so the holder for the found row can be
        // fetched and clicked.
        PluginHost.layout(list);
        list.findViewHolderForAdapterPosition(row(list, start)).itemView.performClick();
        host.idle();
        assertEquals("1002", ((TextView) launched(UserDetailActivity.class).findViewById(R.id.tv_phone)).getText().toString());
    }

    /** The row of the call that started at this time, or -1. */
    private static int row(RecyclerView list, long start) {
        // A missing adapter counts as an empty list, which gives -1.
        java.util.List<?> rows = list.getAdapter() == null ? java.util.Collections.emptyList() : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
        for (int i = 0; i < rows.size(); i++) {
            if (((NgnHistoryEvent) rows.get(i)).getStartTime() == start) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void searchFindsByNameAndByNumber() throws Exception {
        host.call("rdsplugin", "startContactPage", new JSONArray());
        launched(ContentActivity.class).findViewById(R.id.ll_search).performClick();
        host.idle();
        SearchUserActivity search = launched(SearchUserActivity.class);
        EditText box = search.findViewById(R.id.main_search);
        RecyclerView list = search.findViewById(R.id.main_recycler);
        box.setText("Wang");
        // Search runs asynchronously; names renders the results as a bracketed list such as [Wang
        // Fang], so one equals checks both content and count.
        host.waitUntil(() -> names(list).equals("[Wang Fang]"));
        // Typing 1004 finds the desk terminal by its number, so search covers numbers as well as
        // names.
        box.setText("1004");
        host.waitUntil(() -> names(list).equals("[Desk terminal]"));
        host.screenshot(search);
        PluginHost.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.idle();
        assertEquals("1004", ((TextView) launched(UserDetailActivity.class).findViewById(R.id.tv_phone)).getText().toString());
    }

    private static String names(RecyclerView list) {
        StringBuilder b = new StringBuilder("[");
        if (list.getAdapter() instanceof BaseQuickAdapter) {
            for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) {
                // The separator is added only after the first name, since the builder then holds
                // more than the opening bracket.
                b.append(b.length() > 1 ? ", " : "").append(((NgnUserEntity) o).getName());
            }
        }
        return b.append(']').toString();
    }

    @Test
    public void cardCallsTheUserAndOpensTheChat() throws Exception {
        UserDetailActivity card = openCardFromTree("Duty desk", "Desk terminal");
        card.findViewById(R.id.ll_mess).performClick();
        host.idle();
        // The chat screen gets its message under key_message_data, and sender and receiver carry
        // the ids 101 and 104 rather than the phone numbers.
        NgnChatMessage chat = (NgnChatMessage) launched(MessageDetailActivity.class).getIntent().getSerializableExtra("key_message_data");
        assertEquals("104", chat.getReceiver());
        assertEquals("101", chat.getSender());

        card.findViewById(R.id.ll_call).performClick();
        host.idle();
        CallActivity callScreen = launched(CallActivity.class);
        // The new session's remote URI must contain 1004, the card's number.
        assertTrue(RdsContext.getCallService().getCurrentAvSession().getRemotePartyUri().contains("1004"));
        // The two-second wait lets the call screen settle before the screenshot.
        host.waitFor(2);
        host.screenshot(callScreen);
    }

    @Test
    public void cardVideoCallsTheUserAndLocatesItOnTheMap() throws Exception {
        UserDetailActivity card = openCardFromTree("Duty desk", "Desk terminal");
        card.findViewById(R.id.iv_gps).performClick();
        host.idle();
        // The map screen gets its users as a list under extra_key_user, and the first one carries
        // phorex 1004.
        java.util.List<?> shown = (java.util.List<?>) launched(com.bravotro.module.standard.ui.map.MapActivity.class)
                .getIntent().getSerializableExtra("extra_key_user");
        assertEquals("1004", ((NgnUserEntity) shown.get(0)).getPhorex());

        card.findViewById(R.id.ll_video).performClick();
        host.idle();
        launched(CallActivity.class);
        // The video action starts a session whose media type is AudioVideo, to the same number.
        assertEquals(com.bravotro.common.core.media.CallType.AudioVideo, RdsContext.getCallService().getCurrentAvSession().getMediaType());
        assertTrue(RdsContext.getCallService().getCurrentAvSession().getRemotePartyUri().contains("1004"));
    }
}
