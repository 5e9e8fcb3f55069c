package com.bravotro.common.core.netty.dispatcher;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a manager's dispatcher callbacks one after the other, in order: on a background thread of
 * its own, or on the main thread.
 */
public class ResponseDelivery {

    private final ExecutorService background;
    private final Handler mainHandler;
    private volatile boolean stopped;

    public ResponseDelivery(boolean onBackground) {
        if (onBackground) {
            background = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "ws-delivery");
                thread.setDaemon(true);
                return thread;
            });
            mainHandler = null;
        } else {
            background = null;
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void deliver(Runnable callback) {
        if (background != null) {
            if (!background.isShutdown()) {
                background.execute(callback);
            }
        } else if (!stopped) {
            mainHandler.post(callback);
        }
    }

    /**
     * What was delivered before still runs; nothing after.
     */
    public void shutdown() {
        stopped = true;
        if (background != null) {
            background.shutdown();
        }
    }
}
