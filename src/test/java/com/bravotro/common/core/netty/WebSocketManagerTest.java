/*
 * Tests WsCommandHandler's WebSocket link against an in-process server on a free loopback port.
 * setUp initialises RdsContext, starts the server and waits for its start callback, stores the
 * address in configuration, connects, and polls until the connection event reports connected.
 * tearDown disconnects first and then stops the server. The tests cover a synchronous request
 * answered by msgid, one that times out, and reconnection after the server drops the link.
 */
package com.bravotro.common.core.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.WsCommandHandler;
import com.bravotro.common.core.model.NgnConnectionEvent;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The link WsCommandHandler opens to a dispatch server played by an in-process server on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {

    private Server server;

    @Before
    public void setUp() throws Exception {
        RdsContext.init(RuntimeEnvironment.getApplication(), new RdsContext.Builder());
        int port;
        // Port 0 lets the OS choose a free port. The probe socket is closed straight away so the
        // server can bind that same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = new Server(port);
        server.start();
        // WebSocketServer.start runs on its own thread, so the latch released in onStart is the
        // signal that the server is listening.
        assertTrue(server.started.await(5, TimeUnit.SECONDS));
        // The address is written before connect so the handler dials this server.
        RdsContext.getConfigurationService().putString("key_ws_ip", "127.0.0.1");
        RdsContext.getConfigurationService().putString("key_ws_port", String.valueOf(port));
        WsCommandHandler.getInstance().connect(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(() -> connection().isWsConnected()));
    }

    @After
    public void tearDown() throws Exception {
        WsCommandHandler.getInstance().disconnect(RuntimeEnvironment.getApplication());
        server.stop(1000);
    }

    @Test
    public void syncRequestReturnsTheReplyCarryingItsMsgid() {
        // The server first sends an unrelated push with msgid "other" and only then the real
        // reply. Getting "v7" shows the response was matched by msgid and not taken from the first
        // message to arrive.
        assertEquals("v7", RdsContext.getHttpClientService().loadCaCrtVersion());
    }

    @Test
    public void syncRequestGivesUpWhenNoReplyComes() {
        long start = System.currentTimeMillis();
        assertNull(RdsContext.getHttpClientService().downloadCaCrt());
        // The server never answers ca_download, so the call must return null only after waiting at
        // least the sync timeout.
        assertTrue(System.currentTimeMillis() - start >= WebSocketManager.SYNC_TIMEOUT_MS);
    }

    @Test
    public void droppedLinkIsReportedAsClosedThenReopened() {
        // Closing each connection from the server side simulates a dropped link. The handler must
        // report the link closed, reconnect, and end with exactly one connection, not a duplicate.
        for (WebSocket conn : server.getConnections()) {
            conn.close();
        }
        assertTrue(waitFor(() -> connection().isWsClosed()));
        assertTrue(waitFor(() -> connection().isWsConnected()));
        assertEquals(1, server.getConnections().size());
    }

    private static NgnConnectionEvent connection() {
        return RdsContext.getSipService().observableConnection();
    }

    /**
     * Polls every 20 ms for up to 5 s and returns true as soon as the condition holds. It returns
     * false if interrupted, and checks one last time after the deadline.
     */
    private static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** Answers ca_version (after an unrelated push), never answers ca_download. */
    private static final class Server extends WebSocketServer {
        /**
         * Released once in onStart; setUp waits on it for up to 5 s.
         */
        final CountDownLatch started = new CountDownLatch(1);

        Server(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
            // Address reuse lets the server bind a port that the probe socket has only just
            // released.
            setReuseAddr(true);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            JSONObject request = JSON.parseObject(message);
            if ("ca_version".equals(request.getString("cmd"))) {
                conn.send("{\"cmd\":\"channel_create\",\"msgid\":\"other\",\"data\":{}}");
                // The reply copies the request's msgid, which is the only link between a
                // synchronous request and its response.
                conn.send("{\"cmd\":\"ca_version_resp\",\"msgid\":\"" + request.getString("msgid")
                        + "\",\"res_code\":\"0\",\"data\":\"v7\"}");
            }
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }
}
