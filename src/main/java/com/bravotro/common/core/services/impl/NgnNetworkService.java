/*
 * Tracks whether the device is online and pushes each change into the SIP service's connection
 * event. start() registers a receiver for connectivity broadcasts and publishes the current
 * network at once. Each broadcast goes through onNetworkChanged, which maps the active network to
 * DISCONNECTED, CELLULAR_AVAILABLE or CONNECTED. When a network is back, auto-register is on and
 * the login has succeeded, a SIP re-registration check is queued on a background task. acquire()
 * takes a Wi-Fi lock that stop() gives up, and stop() also unregisters the receiver.
 */
package com.bravotro.common.core.services.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.events.NgnNetworkEventTypes;
import com.bravotro.common.core.services.INgnNetworkService;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;

/**
 * Reports every connectivity change to the connection state (observableConnection of the SIP
 * service); when auto-register is on and the network comes back while signed in, the SIP
 * registration is checked again. acquire() keeps Wi-Fi awake until the service stops.
 */
public class NgnNetworkService extends NgnBaseService implements INgnNetworkService {

    private static final String TAG = NgnNetworkService.class.getSimpleName();

    /**
     * The receiver reads this while callers set it from their own threads, so volatile makes a new
     * value seen at the next broadcast.
     */
    private volatile boolean autoRegister;
    /**
     * Guarded by the synchronized acquire() and release(); null whenever no lock is held.
     */
    private WifiManager.WifiLock wifiLock;
    private BroadcastReceiver receiver;

    /**
     * These four are written together by setProxyCSCF, and only after its checks pass, so they
     * never hold half of a rejected proxy.
     */
    private String proxyTransport;
    private String proxyIpVersion;
    private String proxyHost;
    private int proxyPort;

    public NgnNetworkService() {
        super();
    }

    @Override
    public boolean start() {
        Context context = RdsContext.getContext();
        if (context == null) {
            return false;
        }
        // The null check keeps a second start() from registering a second receiver, which would
        // report every change twice.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onNetworkChanged(context);
                }
            };
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Publishes the network right away so observers have a value before the first change
        // arrives.
        RdsContext.getSipService().observableConnection().setNetwork(currentNetwork(context));
        return true;
    }

    @Override
    public boolean stop() {
        Context context = RdsContext.getContext();
        if (receiver != null && context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                RdsContext.logger().e(TAG, "receiver was not registered");
            }
        }
        // Cleared even when the context is null, so the next start() registers a fresh receiver.
        receiver = null;
        release();
        return true;
    }

    private void onNetworkChanged(Context context) {
        NgnNetworkEventTypes network = currentNetwork(context);
        RdsContext.logger().d(TAG, "network: " + network);
        RdsContext.getSipService().observableConnection().setNetwork(network);
        // No reconnect is tried while offline or logged out. Registration would block, so it is
        // handed to NgnThreadTask and onReceive returns without waiting.
        if (network != NgnNetworkEventTypes.DISCONNECTED && autoRegister
                && RdsContext.getLoginServer().isLoginSuccess()) {
            NgnThreadTask.executeByCached(new NgnThreadTask.SimpleTask<Void>() {
                @Override
                public Void doInBackground() throws Throwable {
                    RdsContext.getSipService().checkAndReconnectSip();
                    return null;
                }
            });
        }
    }

    private static NgnNetworkEventTypes currentNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as DISCONNECTED below.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NgnNetworkEventTypes.DISCONNECTED;
        }
        // Only the mobile type gives CELLULAR_AVAILABLE; Wi-Fi, Ethernet or any other connected
        // type gives CONNECTED.
        return info.getType() == ConnectivityManager.TYPE_MOBILE
                ? NgnNetworkEventTypes.CELLULAR_AVAILABLE : NgnNetworkEventTypes.CONNECTED;
    }

    /**
     * Keeps the proxy the SIP stack goes through; false when no host or port is given.
     */
    @Override
    public boolean setProxyCSCF(String transport, String ipVersion, String host, int port) {
        // Only host and port are checked: port 5060 passes, but 0 or 70000 is refused. transport
        // and ipVersion are kept as given.
        if (NgnStringUtils.isNullOrEmpty(host) || port <= 0 || port > 65535) {
            return false;
        }
        proxyTransport = transport;
        proxyIpVersion = ipVersion;
        proxyHost = host;
        proxyPort = port;
        return true;
    }

    @Override
    @SuppressWarnings("deprecation")
    public synchronized void acquire() {
        // An already held lock is kept, so repeated calls never make a second lock.
        if (wifiLock != null && wifiLock.isHeld()) {
            return;
        }
        Context context = RdsContext.getContext();
        WifiManager wifiManager = context == null ? null
                : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, TAG);
        // Not reference counted, so one release() frees the lock however many times acquire() ran.
        wifiLock.setReferenceCounted(false);
        wifiLock.acquire();
    }

    private synchronized void release() {
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
        // Dropped so the next acquire() builds a new lock.
        wifiLock = null;
    }

    @Override
    public void setAutoRegisterTrackBoolean(boolean autoRegister) {
        this.autoRegister = autoRegister;
    }
}
