package com.bravotro.common.core.netty;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Holds the Java-WebSocket client of the current connection attempt (a closed client cannot be
 * opened again, so each attempt gets a new one) and passes its events to the manager. Events of
 * an older client are dropped.
 */
public class WebSocketWrapper {

    private final WebSocketManager manager;
    private volatile WebSocketClient client;

    WebSocketWrapper(WebSocketManager manager) {
        this.manager = manager;
    }

    public WebSocketClient getWebSocketClient() {
        return client;
    }

    boolean isOpen() {
        WebSocketClient current = client;
        return current != null && current.isOpen();
    }

    void connect(URI uri, int connectTimeout, int connectionLostTimeout) {
        WebSocketClient newClient = new Client(uri, connectTimeout);
        newClient.setConnectionLostTimeout(connectionLostTimeout);
        newClient.setDaemon(true);
        client = newClient;
        newClient.connect();
    }

    void send(String text) {
        WebSocketClient current = client;
        if (current == null) {
            throw new IllegalStateException("not connected");
        }
        current.send(text);
    }

    void setConnectionLostTimeout(int seconds) {
        WebSocketClient current = client;
        if (current != null) {
            current.setConnectionLostTimeout(seconds);
        }
    }

    void close() {
        WebSocketClient current = client;
        if (current != null) {
            current.close();
        }
    }

    private final class Client extends WebSocketClient {
        private volatile Exception error;

        Client(URI uri, int connectTimeout) {
            super(uri, new Draft_6455(), Collections.<String, String>emptyMap(), Math.max(0, connectTimeout));
        }

        private boolean current() {
            return client == this;
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            if (current()) {
                manager.onOpen();
            }
        }

        @Override
        public void onMessage(String message) {
            if (current()) {
                manager.onText(message);
            }
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            if (current()) {
                manager.onBytes(bytes);
            }
        }

        @Override
        public void onWebsocketPing(WebSocket conn, Framedata f) {
            super.onWebsocketPing(conn, f);
            if (current()) {
                manager.onPing(f);
            }
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            super.onWebsocketPong(conn, f);
            if (current()) {
                manager.onPong(f);
            }
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            if (current()) {
                manager.onClosed(error != null ? error : new Exception("closed (" + code + ") " + reason));
            }
        }

        @Override
        public void onError(Exception ex) {
            error = ex;
        }
    }
}
