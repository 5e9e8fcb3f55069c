package com.bravotro.common.core.netty;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.netty.dispatcher.IResponseDispatcher;
import com.bravotro.common.core.netty.dispatcher.ResponseDelivery;
import com.bravotro.common.core.netty.response.SendErrorResponse;

import org.java_websocket.framing.Framedata;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One WebSocket link: connects, reconnects when it is lost, sends texts, and waits for the reply
 * of a synchronous request. Everything that happens goes to the setting's dispatcher.
 * <p>
 * A lost link (or a first connection that fails) is tried again after 1, 2, 4 and 8 seconds and
 * then every 10 seconds until destroy(); after RETRY_ERROR_COUNT failed tries in a row the
 * dispatcher hears onRetryError once.
 * <p>
 * A text whose "msgid" is awaited by sendsyc is the reply to that request: it goes to the waiting
 * caller and not to the dispatcher.
 */
public class WebSocketManager {

    static final long SYNC_TIMEOUT_MS = 10000;
    static final int RETRY_ERROR_COUNT = 5;
    private static final long[] RETRY_DELAYS_MS = {1000, 2000, 4000, 8000, 10000};

    private enum State { IDLE, CONNECTING, OPEN, WAITING, DESTROYED }

    private final WebSocketSetting setting;
    private final WebSocketWrapper wrapper;
    private final ResponseDelivery delivery;
    private final ScheduledExecutorService scheduler;
    private final Map<String, SyncReply> waiting = new ConcurrentHashMap<>();

    private State state = State.IDLE;
    private boolean everOpened;
    private int failedTries;
    private ScheduledFuture<?> retry;

    public WebSocketManager(WebSocketSetting setting) {
        this.setting = setting;
        this.wrapper = new WebSocketWrapper(this);
        this.delivery = new ResponseDelivery(setting.isProcessDataOnBackground());
        this.scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "ws-reconnect");
            thread.setDaemon(true);
            return thread;
        });
        setting.attach(this);
    }

    public WebSocketSetting getSetting() {
        return setting;
    }

    public WebSocketWrapper getWebSocketWrapper() {
        return wrapper;
    }

    public synchronized boolean isConnect() {
        return state == State.OPEN && wrapper.isOpen();
    }

    /**
     * Starts connecting, unless a connection is open or being made (or the manager is destroyed).
     */
    public synchronized void start() {
        if (state == State.IDLE || state == State.WAITING) {
            connectNow();
        }
    }

    /**
     * Tries at once when the link is down and waiting for its next try (the network came back).
     */
    synchronized void reconnectNow() {
        if (state == State.WAITING) {
            connectNow();
        }
    }

    private void connectNow() {
        if (retry != null) {
            retry.cancel(false);
            retry = null;
        }
        state = State.CONNECTING;
        try {
            wrapper.connect(new URI(setting.getConnectUrl()), setting.getConnectTimeout(), setting.getConnectionLostTimeout());
        } catch (Exception e) {
            onClosed(e);
        }
    }

    synchronized void onOpen() {
        if (state == State.DESTROYED) {
            return;
        }
        state = State.OPEN;
        everOpened = true;
        failedTries = 0;
        final IResponseDispatcher dispatcher = setting.getResponseProcessDispatcher();
        if (dispatcher != null) {
            delivery.deliver(() -> dispatcher.onConnected(delivery));
        }
    }

    synchronized void onClosed(final Throwable cause) {
        if (state == State.DESTROYED) {
            return;
        }
        State before = state;
        state = State.WAITING;
        wakeAll();
        final IResponseDispatcher dispatcher = setting.getResponseProcessDispatcher();
        if (before == State.OPEN) {
            failedTries = 0;
            if (dispatcher != null) {
                delivery.deliver(() -> dispatcher.onDisconnect(delivery));
            }
        } else {
            failedTries++;
            if (dispatcher != null) {
                if (!everOpened && failedTries == 1) {
                    delivery.deliver(() -> dispatcher.onConnectFailed(cause, delivery));
                } else if (failedTries == RETRY_ERROR_COUNT) {
                    delivery.deliver(() -> dispatcher.onRetryError(delivery));
                }
            }
        }
        long delay = RETRY_DELAYS_MS[Math.min(everOpened ? failedTries : failedTries - 1, RETRY_DELAYS_MS.length - 1)];
        retry = scheduler.schedule(this::retry, delay, TimeUnit.MILLISECONDS);
    }

    private synchronized void retry() {
        if (state == State.WAITING) {
            connectNow();
        }
    }

    void onText(final String text) {
        String msgid = msgidOf(text);
        if (msgid != null) {
            SyncReply reply = waiting.get(msgid);
            if (reply != null) {
                reply.complete(text);
                return;
            }
        }
        final IResponseDispatcher dispatcher = setting.getResponseProcessDispatcher();
        if (dispatcher != null && !destroyed()) {
            delivery.deliver(() -> dispatcher.onMessage(text, delivery));
        }
    }

    void onBytes(final ByteBuffer bytes) {
        final IResponseDispatcher dispatcher = setting.getResponseProcessDispatcher();
        if (dispatcher != null && !destroyed()) {
            delivery.deliver(() -> dispatcher.onMessage(bytes, delivery));
        }
    }

    void onPing(final Framedata framedata) {
        final IResponseDispatcher dispatcher = setting.getResponseProcessDispatcher();
        if (dispatcher != null && !destroyed()) {
            delivery.deliver(() -> dispatcher.onPing(framedata, delivery));
        }
    }

    void onPong(final Framedata framedata) {
        final IResponseDispatcher dispatcher = setting.getResponseProcessDispatcher();
        if (dispatcher != null && !destroyed()) {
            delivery.deliver(() -> dispatcher.onPong(framedata, delivery));
        }
    }

    void applyConnectionLostTimeout(int seconds) {
        wrapper.setConnectionLostTimeout(seconds);
    }

    /**
     * Sends the text; when it cannot go out the dispatcher hears onSendDataError.
     */
    public void send(String text) {
        if (!trySend(text)) {
            sendError(text, "WebSocket is not connected");
        }
    }

    /**
     * Sends the text and waits for the text that carries the same msgid (msgId), which it gives
     * back; null when it could not be sent, or no reply came within SYNC_TIMEOUT_MS, or the link
     * was lost meanwhile.
     */
    public Object sendsyc(String text, String msgId) {
        if (msgId == null) {
            send(text);
            return null;
        }
        SyncReply reply = new SyncReply();
        waiting.put(msgId, reply);
        try {
            if (!trySend(text)) {
                sendError(text, "WebSocket is not connected");
                return null;
            }
            return reply.await(SYNC_TIMEOUT_MS);
        } finally {
            waiting.remove(msgId, reply);
        }
    }

    /**
     * Closes the link for good; the dispatcher hears onDisconnect when it was open, and nothing
     * after.
     */
    public void destroy() {
        boolean wasOpen;
        synchronized (this) {
            if (state == State.DESTROYED) {
                return;
            }
            wasOpen = state == State.OPEN;
            state = State.DESTROYED;
            if (retry != null) {
                retry.cancel(false);
                retry = null;
            }
        }
        scheduler.shutdownNow();
        wakeAll();
        final IResponseDispatcher dispatcher = setting.getResponseProcessDispatcher();
        if (wasOpen && dispatcher != null) {
            delivery.deliver(() -> dispatcher.onDisconnect(delivery));
        }
        delivery.shutdown();
        wrapper.close();
    }

    private synchronized boolean destroyed() {
        return state == State.DESTROYED;
    }

    private boolean trySend(String text) {
        if (!isConnect()) {
            return false;
        }
        try {
            wrapper.send(text);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void sendError(String text, String message) {
        final IResponseDispatcher dispatcher = setting.getResponseProcessDispatcher();
        if (dispatcher != null) {
            final SendErrorResponse error = new SendErrorResponse(new SendErrorResponse.Request(text), message);
            delivery.deliver(() -> dispatcher.onSendDataError(error, delivery));
        }
    }

    private void wakeAll() {
        for (SyncReply reply : waiting.values()) {
            reply.complete(null);
        }
    }

    private String msgidOf(String text) {
        if (waiting.isEmpty() || text == null) {
            return null;
        }
        try {
            Object parsed = JSON.parse(text);
            return parsed instanceof JSONObject ? ((JSONObject) parsed).getString("msgid") : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static final class SyncReply {
        private final CountDownLatch latch = new CountDownLatch(1);
        private volatile String text;

        synchronized void complete(String text) {
            if (latch.getCount() > 0) {
                this.text = text;
                latch.countDown();
            }
        }

        String await(long timeoutMs) {
            try {
                latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return text;
        }
    }
}
