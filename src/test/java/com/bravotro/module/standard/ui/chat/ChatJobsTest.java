/*
 * Drives the chat screens end to end through their own controls. Before each test, a
 * DispatchServer is started from the same data file, the plugin host logs in as u1001 on its
 * WebSocket port, and u1002 connects as a plain client. After each test, the peer is closed,
 * exitApp is called, and the server is stopped, in that order. Small helpers cover the rest: say
 * sends im_msg frames, pushed reads what the server relays to the peer, upload posts bytes over
 * HTTP, and launched waits for the newest screen of a type. View lookups are depth-first walks
 * over the view tree.
 */
package com.bravotro.module.standard.ui.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.bean.OrganizedItemBean;
import com.bravotro.module.standard.ui.contact.ContentActivity;
import com.bravotro.module.standard.widget.CommonTitleBar;
import com.bravotro.module.standard.widget.keyboard.ChatKeyboardLayout;
import com.bravotro.module.standard.widget.matisse.MatisseActivity;
import com.bravotro.module.standard.widget.treeview.TreeNode;

import dispatchserver.DispatchServer;
import dispatchserver.WsClient;
import example.PluginHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.UUID;

/** U9-U15: the chat screens' jobs, run from their controls, as u1001 against the replacement server; u1002 is a plain WebSocket client. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {
    /**
     * Static so that the static upload helper can read its HTTP port; login still assigns a new
     * server before every test.
     */
    private static DispatchServer server;
    private PluginHost host;
    private WsClient peer;
    @Rule
    public final TestName name = new TestName();

    @Before
    public void login() throws Exception {
        // A new server is started for each test from the same data file.
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
        // The host's output directory is named after the running test method, taken from the
        // TestName rule.
        host = new PluginHost(new File("target/screens/chat/" + name.getMethodName()));
        host.login("u1001", "pw1001", server.wsPort);
        peer = new WsClient(server, "u1002", "pw1002");
    }

    @After
    public void logout() throws Exception {
        peer.close();
        host.call("rdsplugin", "exitApp", new JSONArray());
        // Gives exitApp time to run before the server it talks to is stopped.
        host.waitFor(0.5);
        server.stop();
    }

    /** u1002 says something to a user (is_group 0) or a group (1). */
    private void say(String receiver, int isGroup, int type, String content) {
        // Receiver and content are inserted into the JSON text as they are, so callers pass text
        // without quotes or backslashes; for example, say("101", 0, 0, "are you there") sends
        // sender "102", receiver "101", is_group "0", content_type "0", with every field as a
        // string and a fresh random msgid.
        peer.send("{\"cmd\":\"im_msg\",\"msgid\":\"" + UUID.randomUUID() + "\",\"data\":{\"sender\":\"102\",\"sender_name\":\"Li Na\",\"receiver\":\""
                + receiver + "\",\"content_type\":\"" + type + "\",\"is_group\":\"" + isGroup + "\",\"duration\":\"0\",\"content\":\"" + content + "\"}}");
    }

    /** What the server pushes u1002 next under this cmd. */
    private JSONObject pushed(String cmd) throws InterruptedException {
        // Returns only the data object of the next frame under this cmd.
        return peer.next(cmd, null).getJSONObject("data");
    }

    /** Uploads bytes as a client does and returns the URL the server serves them at. */
    private static String upload(String name, byte[] content) throws Exception {
        // setDoOutput makes the request a POST of the raw bytes; the file name goes into the query
        // unencoded, and the served URL is read from data.src in the JSON reply.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort
                + "/dispatch/layuiIm/uploadFile?fileName=" + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/octet-stream");
        c.getOutputStream().write(content);
        try (InputStream in = c.getInputStream()) {
            return JSON.parseObject(new String(in.readAllBytes())).getJSONObject("data").getString("src");
        }
    }

    private <T extends Activity> T launched(Class<T> type) throws Exception {
        // Only the newest launched screen counts, so an older instance of the same type further
        // back in the list does not end the wait.
        host.waitUntil(() -> !host.getLaunched().isEmpty() && type.isInstance(host.getLaunched().get(host.getLaunched().size() - 1)));
        return type.cast(host.getLaunched().get(host.getLaunched().size() - 1));
    }

    /** Hands a finished screen's result to the screen that started it for a result, as Android does. */
    private void returnResult(Activity from, Activity to) throws Exception {
        // Robolectric finds the request code by matching the request intent, so from must have
        // been started for a result by to with this same intent; idling afterwards runs the work
        // onActivityResult posts.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        host.idle();
    }

    private static void tapRow(RecyclerView list, int position) {
        // Lays the list out first, since findViewHolderForAdapterPosition returns null for rows
        // that have not been laid out.
        PluginHost.layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @SuppressWarnings("unchecked")
    private static java.util.List<NgnChatMessage> rows(RecyclerView list) {
        // An empty list while no adapter is attached lets the waits poll before the screen has set
        // one.
        return list.getAdapter() == null ? java.util.Collections.emptyList() : ((BaseQuickAdapter<NgnChatMessage, ?>) list.getAdapter()).getData();
    }

    private static <V extends View> V find(View view, Class<V> type) {
        // Matches only a visible view, but still searches the children of invisible groups; the
        // first match in depth-first child order is returned, or null when there is none.
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static TextView withText(View view, String text) {
        // Matches the exact text whatever the view's visibility; contentEquals compares styled
        // CharSequence text by its characters.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the chat list from JS and taps the conversation of the given tab (0 single, 1 group). */
    private MessageDetailActivity openConversation(int tab) throws Exception {
        host.call("rdsplugin", "startChatPage", new JSONArray());
        ChatIndexActivity index = launched(ChatIndexActivity.class);
        ViewPager pager = index.findViewById(R.id.view_pager);
        // The pager child at the tab's index is taken as that tab's page.
        pager.setCurrentItem(tab);
        host.idle();
        RecyclerView list = pager.getChildAt(tab).findViewById(R.id.rv_pub);
        // Exactly one conversation is expected in the chosen tab before its first row is tapped.
        host.waitUntil(() -> rows(list).size() == 1);
        host.screenshot(index);
        tapRow(list, 0);
        host.idle();
        return launched(MessageDetailActivity.class);
    }

    private MessageDetailActivity openChatWithLiNa() throws Exception {
        say("101", 0, 0, "are you there");
        // Waits until the service has stored the conversation, so the list that opens next can
        // show it.
        host.waitUntil(() -> RdsContext.getMessageService().loadSingleMessageDialog(20, 0).size() == 1);
        return openConversation(0);
    }

    private static RecyclerView messages(MessageDetailActivity chat) {
        return chat.findViewById(R.id.mRecyclerView);
    }

    private void tapMenu(MessageDetailActivity chat, String title) throws Exception {
        ChatKeyboardLayout keyboard = chat.findViewById(R.id.kv_bar);
        GridView grid = null;
        // Keeps the last grid whose adapter has 5 items; if there is none, grid stays null and the
        // loop below throws.
        for (GridView g : gridViews(keyboard, new java.util.ArrayList<>())) {
            if (g.getAdapter() != null && g.getAdapter().getCount() == 5) {
                grid = g;
            }
        }
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every item whose MediaBean title equals the given title is clicked, with its
            // position as both position and id.
            if (title.equals(((com.bravotro.module.standard.widget.keyboard.media.MediaBean) grid.getAdapter().getItem(i)).getTitle())) {
                grid.performItemClick(null, i, i);
            }
        }
        host.idle();
    }

    /**
     * Collects every GridView depth-first into the given list and returns that same list.
     */
    private static java.util.List<GridView> gridViews(View v, java.util.List<GridView> into) {
        if (v instanceof GridView) {
            into.add((GridView) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            gridViews(((ViewGroup) v).getChildAt(i), into);
        }
        return into;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void conversationListShowsTheReceivedMessageAndOpensItsChat() throws Exception {
        MessageDetailActivity chat = openChatWithLiNa();
        // The opened chat carries the conversation's message, whose sender is the 102 that say
        // always sends.
        assertEquals("102", ((NgnChatMessage) chat.getIntent().getSerializableExtra("key_message_data")).getSender());
        host.waitUntil(() -> rows(messages(chat)).size() == 1);
        assertEquals("are you there", rows(messages(chat)).get(0).getContent());
        host.screenshot(chat);
    }

    @Test
    public void typedTextGoesToThePeerAndItsReplyShows() throws Exception {
        MessageDetailActivity chat = openChatWithLiNa();
        ChatKeyboardLayout keyboard = chat.findViewById(R.id.kv_bar);
        find(keyboard, EditText.class).setText("on my way");
        withText(keyboard, "发送").performClick();
        JSONObject pushed = pushed("im_msg");
        assertEquals("on my way", pushed.getString("content"));
        // The pushed frame names 101 as sender, the same id that say addresses u1001's messages
        // to.
        assertEquals("101", pushed.getString("sender"));

        host.waitFor(1.1); // a reply comes later: the rows are ordered by their times, in seconds
        say("101", 0, 0, "see you");
        // Three rows, in order: the received message, the typed one at 1 and the reply at 2.
        host.waitUntil(() -> rows(messages(chat)).size() == 3);
        assertEquals("on my way", rows(messages(chat)).get(1).getContent());
        assertEquals("see you", rows(messages(chat)).get(2).getContent());
        host.screenshot(chat);

        // quotes in the text reach the peer as typed
        find(keyboard, EditText.class).setText("he said \"go\"");
        withText(keyboard, "发送").performClick();
        assertEquals("he said \"go\"", pushed("im_msg").getString("content"));
    }

    @Test
    public void pictureFromTheAlbumIsUploadedAndShownFromItsUrl() throws Exception {
        MessageDetailActivity chat = openChatWithLiNa();
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // The file's bytes are compared later with what the uploaded URL serves, so any content
        // does.
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        tapMenu(chat, "照片");
        MatisseActivity picker = launched(MatisseActivity.class);
        // the system's picker answers with the chosen photo
        Intent systemPick = shadowOf(picker).getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        answer.setClipData(ClipData.newRawUri(null, Uri.fromFile(photo)));
        shadowOf(picker).receiveResult(systemPick, Activity.RESULT_OK, answer);
        // The result is passed back only once the picker has finished, so its result code and
        // intent are set.
        host.waitUntil(picker::isFinishing);
        returnResult(picker, chat);

        JSONObject pushed = pushed("im_msg");
        // Type 1 marks a picture, and its content is the URL where the server serves the uploaded
        // bytes.
        assertEquals(1, pushed.getIntValue("content_type"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), fetch(pushed.getString("content")));
        host.waitUntil(() -> rows(messages(chat)).size() == 2);
        assertEquals(pushed.getString("content"), rows(messages(chat)).get(1).getContent());
        host.waitFor(1);
        host.screenshot(chat);
    }

    @Test
    public void chosenFileIsUploadedAndSentAsItsUrl() throws Exception {
        MessageDetailActivity chat = openChatWithLiNa();
        File report = new File(android.os.Environment.getExternalStorageDirectory(), "report.txt");
        Files.write(report.toPath(), "shift report".getBytes());
        // Read permission is granted before the menu opens the chooser that lists storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        tapMenu(chat, "文件");
        FileChooserActivity chooser = launched(FileChooserActivity.class);
        RecyclerView files = chooser.findViewById(R.id.rv_files);
        host.waitUntil(() -> files.getAdapter() != null && files.getAdapter().getItemCount() > 0);
        PluginHost.layout(files);
        // Only rows currently laid out as children are checked; the one named report.txt gets its
        // checkbox clicked.
        for (int i = 0; i < files.getChildCount(); i++) {
            if ("report.txt".contentEquals(((TextView) files.getChildAt(i).findViewById(R.id.filename)).getText())) {
                files.getChildAt(i).findViewById(R.id.selectFile).performClick();
            }
        }
        chooser.findViewById(R.id.btn_confirm).performClick();
        returnResult(chooser, chat);

        JSONObject pushed = pushed("im_msg");
        // Type 4 marks a file, whose content is again a URL that serves the file's text.
        assertEquals(4, pushed.getIntValue("content_type"));
        assertEquals("shift report", new String(fetch(pushed.getString("content"))));
        host.waitUntil(() -> rows(messages(chat)).size() == 2);
        host.screenshot(chat);
    }

    @Test
    public void groupMembersAreListedAndOneIsAdded() throws Exception {
        // Group 501, with is_group 1, so the conversation lands in the group tab, index 1.
        say("501", 1, 0, "patrol at nine");
        host.waitUntil(() -> RdsContext.getMessageService().loadGroupMessageDialog(20, 0).size() == 1);
        MessageDetailActivity chat = openConversation(1);
        CommonTitleBar title = chat.findViewById(R.id.common_title_bar);
        // Polls up to 50 times, 0.1 each, for the title to end with the member count "(3)".
        for (int i = 0; i < 50 && !title.getCenterTextView().getText().toString().endsWith("(3)"); i++) {
            host.waitFor(0.1);
        }
        assertEquals("Patrol chat(3)", title.getCenterTextView().getText().toString());
        java.util.List<View> buttons = new java.util.ArrayList<>();
        // The last ImageButton among the title bar's touchables is the one that opens the member
        // list.
        for (View v : title.getTouchables()) {
            if (v instanceof ImageButton) {
                buttons.add(v);
            }
        }
        buttons.get(buttons.size() - 1).performClick();
        host.idle();
        GroupUserListActivity members = launched(GroupUserListActivity.class);
        RecyclerView grid = members.findViewById(R.id.mRecyclerView);
        // Three members plus one more cell; position 3 is the cell tapped below.
        assertEquals(4, grid.getAdapter().getItemCount());
        host.screenshot(members);

        // "+" opens the contact picker; the person checks the desk terminal and confirms
        tapRow(grid, 3);
        host.idle();
        ContentActivity picker = launched(ContentActivity.class);
        ListView tree = picker.findViewById(R.id.exListview);
        // Waits until the contact tree shows the row, since it may load after the screen opens.
        host.waitUntil(() -> row(tree, "Desk terminal") >= 0);
        // getView with a null convertView builds a new row for that item, and its check control is
        // clicked.
        View check = tree.getAdapter().getView(row(tree, "Desk terminal"), null, tree).findViewById(R.id.rl_check);
        check.performClick();
        picker.findViewById(R.id.tv_admit).performClick();
        returnResult(picker, members);
        // Five cells means four members plus the extra cell.
        host.waitUntil(() -> grid.getAdapter().getItemCount() == 5);
        members.finish();
        // The member list is finished first so its result can be passed back; the title then shows
        // "(4)".
        returnResult(members, chat);
        assertEquals("Patrol chat(4)", title.getCenterTextView().getText().toString());
    }

    /**
     * Returns the index of the first tree node whose OrganizedItemBean name matches, or -1 when
     * there is none or the adapter is not set yet.
     */
    private static int row(ListView tree, String name) {
        for (int i = 0; tree.getAdapter() != null && i < tree.getAdapter().getCount(); i++) {
            if (name.equals(((OrganizedItemBean) ((TreeNode) tree.getAdapter().getItem(i)).getSelfData()).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void searchFindsAMessageAndTheChatMarksIt() throws Exception {
        MessageDetailActivity chat = openChatWithLiNa();
        say("101", 0, 0, "good morning");
        host.waitUntil(() -> rows(messages(chat)).size() == 2);
        chat.findViewById(R.id.search_view).performClick();
        host.idle();
        MessageSearchActivity search = launched(MessageSearchActivity.class);
        ((EditText) search.findViewById(R.id.chat_search)).setText("there");
        RecyclerView found = search.findViewById(R.id.chat_recycler);
        host.waitUntil(() -> rows(found).size() == 1);
        host.screenshot(search);
        tapRow(found, 0);
        returnResult(search, chat);
        NgnChatMessage picked = (NgnChatMessage) shadowOf(search).getResultIntent().getSerializableExtra("SELECT_RESULT");
        assertEquals("are you there", picked.getContent());
        // the picked message's text shows in the marking colour, the other's in the plain one
        RecyclerView list = messages(chat);
        // The picked message is one of two rows, so 1 - position is the other one (0 gives 1, 1
        // gives 0).
        int position = rows(list).indexOf(picked);
        java.util.function.IntFunction<Integer> colour = i -> ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.jmui_msg_content)).getCurrentTextColor();
        assertEquals(chat.getColor(R.color.content_ff0), (int) colour.apply(position));
        assertEquals(chat.getColor(R.color.text_main), (int) colour.apply(1 - position));
        host.screenshot(chat);
    }

    @Test
    public void heldTalkButtonSendsAVoiceMessageFromItsUploadedRecording() throws Exception {
        MessageDetailActivity chat = openChatWithLiNa();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        ChatKeyboardLayout keyboard = chat.findViewById(R.id.kv_bar);
        // Taps the first visible ImageView in the keyboard, after which the hold-to-talk label is
        // looked up by its text.
        find(keyboard, android.widget.ImageView.class).performClick();
        TextView talk = withText(keyboard, "按住 说话");
        // obtain takes down time, event time, action, x, y and meta state; only the action changes
        // between press and release.
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        // the microphone fills the file the recorder writes to
        java.lang.reflect.Field path = MessageDetailActivity.class.getDeclaredField("recordPath");
        path.setAccessible(true);
        Files.write(new File((String) path.get(chat)).toPath(), new byte[]{0x49, 0x44, 0x33, 4, 0});
        // The press is held 2.2 before release, which is why the pushed duration is expected to be
        // at least 2.
        host.waitFor(2.2);
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));

        JSONObject pushed = pushed("im_msg");
        // Type 2 marks a voice message; its content URL must serve the bytes written to
        // recordPath.
        assertEquals(2, pushed.getIntValue("content_type"));
        assertTrue(pushed.getIntValue("duration") >= 2);
        assertArrayEquals(new byte[]{0x49, 0x44, 0x33, 4, 0}, fetch(pushed.getString("content")));
        host.waitUntil(() -> rows(messages(chat)).size() == 2);
        host.screenshot(chat);
    }

    @Test
    public void tappedPictureOpensThePreviewOfItsUrl() throws Exception {
        // A 40 by 30 red bitmap is encoded as PNG and uploaded, and its URL is sent as a type-1
        // message.
        android.graphics.Bitmap red = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        red.eraseColor(android.graphics.Color.RED);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        red.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String url = upload("red.png", png.toByteArray());
        say("101", 0, 1, url);
        host.waitUntil(() -> RdsContext.getMessageService().loadSingleMessageDialog(20, 0).size() == 1);
        MessageDetailActivity chat = openConversation(0);
        RecyclerView list = messages(chat);
        host.waitUntil(() -> rows(list).size() == 1);
        PluginHost.layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.jmui_picture_iv).performClick();
        host.idle();
        MediaPreviewActivity preview = launched(MediaPreviewActivity.class);
        // The preview receives its items in a bundle under state_selection; the first one must
        // point at the uploaded URL.
        com.bravotro.module.standard.integration.album.internal.entity.MediaItem shown = preview.getIntent().getBundleExtra(MediaPreviewActivity.EXTRA_DEFAULT_BUNDLE)
                .<com.bravotro.module.standard.integration.album.internal.entity.MediaItem>getParcelableArrayList("state_selection").get(0);
        assertEquals(url, shown.fileUrl);
        host.waitFor(2);
        host.screenshot(preview);
    }

    @Test
    public void dispatchVideoReminderPlaysTheUrlAndItsButtonPausesIt() throws Exception {
        String url = upload("clip.mp4", new byte[]{0, 0, 0, 0x18, 0x66, 0x74, 0x79, 0x70});
        // Set before the main page opens and before the reminder dialog is looked for.
        ShadowSettings.setCanDrawOverlays(true);
        host.call("rdsplugin", "startMainPage", new JSONArray());
        launched(com.bravotro.module.standard.ui.RdsMainActivity.class);
        // the dispatcher shares a video with this user; the home screen's reminder opens it
        WsClient dispatcher = new WsClient(server, "d2001", "pw2001");
        // The dispatcher's type-7 message carries the uploaded URL as isTarget.rtmpUrl; the shown
        // dialog's button is then clicked by its label.
        dispatcher.request("im_msg", "\"receiver\":\"101\",\"is_group\":0,\"content_type\":7,\"content\":\"调度视频\",\"isTarget\":{\"rtmpUrl\":\"" + url + "\"}");
        dispatcher.close();
        assertTrue(PluginHost.clickText(host.shownDialog(), "接听"));
        StreamingPlayerActivity viewer = launched(StreamingPlayerActivity.class);
        com.google.android.exoplayer2.ui.PlayerView view = viewer.findViewById(R.id.player_view);
        com.google.android.exoplayer2.Player player = view.getPlayer();
        assertEquals(Uri.parse(url), player.getCurrentMediaItem().playbackProperties.uri);
        // The player starts ready to play, and the play icon's click turns playWhenReady off.
        assertTrue(player.getPlayWhenReady());
        viewer.findViewById(R.id.icon_video_play).performClick();
        assertTrue(!player.getPlayWhenReady());
        host.waitFor(1);
        host.screenshot(viewer);
        // a live stream in HLS opens in the player too
        int opened = host.getLaunched().size();
        // Same server path as the upload, with a different file name.
        String live = url.replace("clip.mp4", "live.m3u8");
        com.bravotro.module.standard.integration.router.RouterManager.startStreamingPlayerActivity(viewer, live);
        host.waitUntil(() -> host.getLaunched().size() > opened);
        view = launched(StreamingPlayerActivity.class).findViewById(R.id.player_view);
        assertEquals(Uri.parse(live), view.getPlayer().getCurrentMediaItem().playbackProperties.uri);
    }

    /** A group chat's call starts a temporary meeting (no meeting screen open here to reload the list). */
    @Test
    public void anEndedTemporaryMeetingLeavesTheList() throws Exception {
        // A one-element array lets the anonymous callback hand back the number, since captured
        // locals must be effectively final.
        String[] meetnum = new String[1];
        RdsContext.getMeetService().createMeeting("Quick talk", false, true, new java.util.ArrayList<>(java.util.List.of(RdsContext.getCurrentUser())), new com.bravotro.common.core.utils.NgnCallbackFunc<String>() {
            @Override
            public void onSuccess(String number, Object[]... ext) {
                meetnum[0] = number;
            }
        });
        // Waits for both the callback and the meeting's appearance in the observable list before
        // starting it.
        host.waitUntil(() -> meetnum[0] != null && RdsContext.getMeetService().observableMeetList().getMeet(meetnum[0]) != null);
        RdsContext.getMeetService().startMeeting(meetnum[0], false, null);
        host.waitFor(2);
        RdsContext.getMeetService().stopMeeting(meetnum[0], null);
        // After stopping, the meeting must drop out of the list without any screen reloading it.
        host.waitUntil(() -> RdsContext.getMeetService().observableMeetList().getMeet(meetnum[0]) == null);
    }

    /** The shot itself needs the GL surface on which the camera opens; Robolectric makes none. */
    @Test
    public void captureScreenOpensFromTheMenuSwitchesToVideoAndCancels() throws Exception {
        MessageDetailActivity chat = openChatWithLiNa();
        // allowed before: the example host answers an activity's own permission requests, not a fragment's
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.CAMERA);
        tapMenu(chat, "拍照");
        MediaRecordActivity capture = launched(MediaRecordActivity.class);
        // Opening capture from the menu sets the service's video-recording flag.
        assertTrue(RdsContext.getMessageService().isRecordVideo());
        capture.findViewById(R.id.tv_video).performClick();
        // Switching to video shows the time span view.
        assertEquals(View.VISIBLE, capture.findViewById(R.id.tv_timespan).getVisibility());
        host.screenshot(capture);
        capture.findViewById(R.id.tv_cancel).performClick();
        host.idle();
        // Cancel finishes the capture screen.
        assertTrue(capture.isFinishing());
    }
}
