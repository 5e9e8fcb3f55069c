/*
 * End-to-end tests of PTT and messaging against a DispatchServer stub loaded from a JSON data
 * file. A PluginHost makes plugin calls the way the app's screens do. A second user connects
 * through a plain WsClient to watch the pushes the server sends. Each test gets a new server and
 * host, and tearDown exits the app before stopping the server.
 */
package com.bravotro.common.core.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnChatMessage;
import com.bravotro.common.core.utils.NgnCallbackFunc;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import dispatchserver.DispatchServer;
import dispatchserver.WsClient;
import example.PluginHost;

/** PTT and messages as PttActivity and MessageDetailActivity drive them, u1001 logged in through the plugin, u1002/u1003 as plain clients. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAndMessageJobsTest {
    private DispatchServer server;
    private PluginHost host;

    @Before
    public void setUp() throws Exception {
        // Running with -Dlog=true sends Robolectric's log output to standard output.
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
        host = new PluginHost(new File("target/screens-jobs"));
    }

    @After
    public void tearDown() throws Exception {
        // exitApp is called while the server is still running, before it is stopped on the next
        // line.
        host.call("rdsplugin", "exitApp", new JSONArray());
        server.stop();
    }

    /**
     * Logs u1001 in against the stub's WebSocket port and polls until the login service reports
     * success.
     */
    private void login() throws Exception {
        host.login("u1001", "pw1001", server.wsPort);
        host.waitUntil(() -> RdsContext.getLoginServer().isLoginSuccess());
    }

    @Test
    public void joinChannelTakeAndReleaseTheFloor() throws Exception {
        // The second client connects before login so that it is already present to receive the
        // channel_in push when u1001 enters the channel.
        WsClient other = new WsClient(server, "u1002", "pw1002");
        login();
        NgnChannelService channels = (NgnChannelService) RdsContext.getChannelService();
        // the PTT screen loads the channels and enters the default one, 9001 (the answering terminal 1004 is in it)
        host.call("rdsplugin", "startPttPage", new JSONArray());
        // Entering the channel is only complete once its AV session exists and has connected.
        host.waitUntil(() -> channels.getChannelAvSession() != null && channels.getChannelAvSession().isConnected());
        assertEquals("u1001", other.next("channel_in", null).getJSONObject("data").getJSONObject("user").getString("account"));
        assertEquals("9001", channels.getCurrentChannel().getChannel_id());

        // Taking the floor must show up in two places: locally as the observable speaker, and
        // remotely as a channel_get push naming u1001.
        assertTrue(channels.startSpeaking().isSuccess());
        host.waitUntil(() -> channels.observableSpeaker().getData() != null
                && "u1001".equals(channels.observableSpeaker().getData().getAccount()));
        assertEquals("u1001", other.next("channel_get", null).getJSONObject("data").getString("account"));

        assertTrue(channels.stopSpeaking().isSuccess());
        host.waitFor(0.5);
        // After the floor is released, the channel_release push still names u1001 as the channel
        // holder.
        assertEquals("u1001", other.next("channel_release", null).getJSONObject("data").getJSONObject("channel_holder").getString("account"));
        other.close();
    }

    @Test
    public void loadMessageThenSendTextStoredAndPushed() throws Exception {
        WsClient other = new WsClient(server, "u1002", "pw1002");
        // u1002 sends to 101, which is u1001's id as the sender below shows, while u1001 is not
        // yet logged in. loadMessage must then fetch the waiting message.
        other.request("im_msg", "\"receiver\":\"101\",\"content_type\":\"0\",\"is_group\":\"0\",\"duration\":\"0\",\"content\":\"while you were away\"");
        login();
        host.call("rdsplugin", "loadMessage", new JSONArray());
        // Polls the stored single-chat dialog until the offline message appears in it.
        host.waitUntil(() -> RdsContext.getMessageService().loadSingleMessageDialog(20, 0).stream()
                .anyMatch(m -> "while you were away".equals(m.getContent())));

        // as MessageDetailActivity sends the text typed to a user chosen in the contacts
        NgnChatMessage chat = new NgnChatMessage();
        chat.setReceiver("102");
        chat.setReceiver_name("u1002");
        chat.setSender("101");
        chat.setSender_name("u1001");
        // A one-element array serves as a mutable holder, because the anonymous callback can
        // capture only effectively final locals.
        NgnChatMessage[] sent = new NgnChatMessage[1];
        // the service holds the callback weakly, as the screen's field holds it; the wait below holds it here
        NgnCallbackFunc<NgnChatMessage> sendCallback = new NgnCallbackFunc<NgnChatMessage>() {
            @Override
            public void onSuccess(NgnChatMessage message, Object[]... params) {
                sent[0] = message;
            }
        };
        RdsContext.getMessageService().sendMessage(chat, 0, "hello from 1001", sendCallback);
        // The server pushes the text to u1002 with u1001's id 101 as sender.
        JSONObject pushed = other.next("im_msg", null).getJSONObject("data");
        assertEquals("hello from 1001", pushed.getString("content"));
        assertEquals("101", pushed.getString("sender"));
        // u1002 asks the server for the newest stored messages with 102. The first entry must be
        // this text, which shows the message was stored and not only pushed.
        JSONObject stored = other.request("im_newest_contacts", "\"receiverId\":\"102\",\"isGroup\":\"0\",\"latestTime\":\"null\",\"number\":\"100\"")
                .getJSONArray("data").getJSONObject(0);
        assertEquals("hello from 1001", stored.getString("content"));
        host.waitUntil(() -> sent[0] != null && sendCallback != null);
        // The successful send hands back the message with an id assigned.
        assertNotNull(sent[0].getMessageId());
        other.close();
    }
}
