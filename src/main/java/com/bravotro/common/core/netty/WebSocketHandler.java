package com.bravotro.common.core.netty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Keeps the default WebSocketManager, and reconnects it as soon as the network comes back when
 * its setting asks for that. A destroyed default stays the default (its sends fail, its sync
 * requests give null) until init makes a new one.
 */
public final class WebSocketHandler {

    private static volatile WebSocketManager defaultManager;
    private static BroadcastReceiver networkReceiver;

    private WebSocketHandler() {
    }

    /**
     * Makes a manager for the setting the default one and starts connecting it.
     */
    public static WebSocketManager init(WebSocketSetting setting) {
        WebSocketManager manager = new WebSocketManager(setting);
        synchronized (WebSocketHandler.class) {
            defaultManager = manager;
        }
        manager.start();
        return manager;
    }

    public static WebSocketManager getDefault() {
        return defaultManager;
    }

    public static synchronized void registerNetworkChangedReceiver(Context context) {
        if (networkReceiver != null || context == null) {
            return;
        }
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
                WebSocketManager current = defaultManager;
                if (info != null && info.isConnected() && current != null
                        && current.getSetting().isReconnectWithNetworkChanged()) {
                    current.reconnectNow();
                }
            }
        };
        context.getApplicationContext().registerReceiver(networkReceiver,
                new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized void unRegisterNetworkChangedReceiver(Context context) {
        if (networkReceiver == null || context == null) {
            return;
        }
        try {
            context.getApplicationContext().unregisterReceiver(networkReceiver);
        } catch (IllegalArgumentException ignored) {
            // already gone
        }
        networkReceiver = null;
    }
}
