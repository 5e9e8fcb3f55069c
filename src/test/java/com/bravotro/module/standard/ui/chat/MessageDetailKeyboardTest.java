/*
 * Exercises the chat screen's input bar under Robolectric. One test holds the talk button to check
 * the microphone permission request, the recording overlay and cancelling by sliding up. The other
 * connects the app's WebSocket command handler to a local server and checks what a tap on send
 * puts on the wire. The nested Server parses each text frame into a queue the test polls, and its
 * latch lets the test wait until it listens; waitUntil alternates short sleeps with draining the
 * main looper so results posted back to the UI thread get run, and find walks the view tree to
 * locate controls by class and label rather than id.
 */
package com.bravotro.module.standard.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.WsCommandHandler;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.widget.keyboard.ChatKeyboardLayout;
import com.bravotro.rdsplugin.UniPluginRdsSDK_AppProxy;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailKeyboardTest {
    /**
     * Set only by the send test; tearDown uses null to tell whether there is a connection and a
     * server to shut down.
     */
    private Server server;

    /** The dispatch server's WebSocket end, keeping every frame the client sends. */
    private static class Server extends WebSocketServer {
        /**
         * Filled from the server's own threads, so a blocking queue is used and the test polls it
         * with a timeout.
         */
        final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();
        /**
         * Counted down once in onStart, when the server is listening, so the client is not pointed
         * at a port before it is bound.
         */
        final CountDownLatch started = new CountDownLatch(1);

        Server(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // Each frame is parsed to JSON so the test can read its cmd and data fields.
            frames.add(JSON.parseObject(message));
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            // The app's handler is disconnected first, then the server is stopped, giving it up to
            // 1000 ms to close its connections.
            WsCommandHandler.getInstance().disconnect(RuntimeEnvironment.getApplication());
            server.stop(1000);
        }
    }

    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about 5 seconds, each followed by running what is queued on
        // the main looper; the final assert fails the test if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static View find(View view, Class<?> type, String text) {
        // Matches on class and, when text is given, on a TextView's exact text; with null text the
        // first view of that type in depth-first order wins, which is how the plain ImageView and
        // EditText are picked.
        if (type.isInstance(view) && (text == null || (view instanceof TextView && text.contentEquals(((TextView) view).getText())))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are searched in order and the first hit returns, so a match deep in an
                // earlier child beats one in a later child.
                View found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MessageDetailActivity openChatWithLi() {
        NgnUserEntity me = new NgnUserEntity();
        me.setId("me-1");
        me.setName("Wang");
        // The saved user me-1 matches the chat's sender, so the screen has a current user that is
        // one side of the conversation.
        RdsContext.getLoginServer().saveUser(me);
        NgnChatMessage chat = new NgnChatMessage();
        chat.setSender("me-1");
        chat.setSender_name("Wang");
        chat.setReceiver("u-2");
        chat.setReceiver_name("Li");
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        RouterManager.startMessageDetailActivity(home, chat);
        // Starting through the router and taking the intent from the shadow gives the detail
        // screen the same extras the app would pass.
        Intent started = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(MessageDetailActivity.class, started).setup().get();
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at x 10 with the given y, which is relative to the view, so a y
        // of -400 lies well above the button.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    @Test
    public void holdingToTalkAsksForTheMicrophoneAndSlidingUpCancels() {
        new UniPluginRdsSDK_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        MessageDetailActivity detail = openChatWithLi();
        ChatKeyboardLayout keyboard = detail.findViewById(R.id.kv_bar);
        View overlay = detail.findViewById(R.id.recording_area);
        // The first ImageView in the bar is tapped to switch to voice input, after which the talk
        // label is asserted visible.
        find(keyboard, ImageView.class, null).performClick();
        View talk = find(keyboard, TextView.class, "按住 说话");
        assertEquals(View.VISIBLE, talk.getVisibility());

        touch(talk, MotionEvent.ACTION_DOWN, 10);
        // Without the permission, a press only requests RECORD_AUDIO and the recording overlay
        // stays hidden.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.GONE, overlay.getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Once the permission is granted, a fresh press shows the overlay.
        touch(talk, MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Dragging 400 px above the button switches the label to the cancel prompt; releasing
        // there hides the overlay and restores the idle label.
        touch(talk, MotionEvent.ACTION_MOVE, -400);
        assertEquals("松开手指，取消发送", ((TextView) talk).getText().toString());
        touch(talk, MotionEvent.ACTION_UP, -400);
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals("按住 说话", ((TextView) talk).getText().toString());
    }

    @Test
    public void sendSendsTheTypedTextToTheChatPartner() throws Exception {
        new UniPluginRdsSDK_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        int port;
        // Binding port 0 lets the system pick a free port; the socket is closed right away so the
        // server can bind that port itself.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new Server(port);
        server.start();
        assertTrue(server.started.await(5, TimeUnit.SECONDS));
        // The handler reads the server address from these two configuration keys, so they are set
        // before connect is called.
        RdsContext.getConfigurationService().putString("key_ws_ip", "127.0.0.1");
        RdsContext.getConfigurationService().putString("key_ws_port", String.valueOf(port));
        WsCommandHandler.getInstance().connect(RuntimeEnvironment.getApplication());
        // Connecting is asynchronous; the test waits for the SIP service's connection observable
        // to report the WebSocket up.
        waitUntil(() -> RdsContext.getSipService().observableConnection().isWsConnected());

        MessageDetailActivity detail = openChatWithLi();
        ChatKeyboardLayout keyboard = detail.findViewById(R.id.kv_bar);
        TextView send = (TextView) find(keyboard, TextView.class, "发送");

        // An empty box sends nothing and says so.
        send.performClick();
        // The toast is compared with the resource string rather than a literal, so it follows the
        // resource's wording.
        assertEquals(detail.getString(R.string.chat_context_notnull), ShadowToast.getTextOfLatestToast());

        ((EditText) find(keyboard, EditText.class, null)).setText("on my way");
        send.performClick();
        JSONObject frame;
        // Frames with other cmd values are skipped; the loop ends at the first im_msg frame, or
        // when a 5-second poll returns null, leaving frame null.
        do {
            frame = server.frames.poll(5, TimeUnit.SECONDS);
        } while (frame != null && !"im_msg".equals(frame.getString("cmd")));
        // The message body sits under data, with content as typed and receiver set to the chat
        // partner u-2.
        JSONObject data = frame.getJSONObject("data");
        assertEquals("on my way", data.getString("content"));
        assertEquals("u-2", data.getString("receiver"));
    }
}
