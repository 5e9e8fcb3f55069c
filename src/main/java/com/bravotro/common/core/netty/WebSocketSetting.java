package com.bravotro.common.core.netty;

import com.bravotro.common.core.netty.dispatcher.IResponseDispatcher;

/**
 * How a WebSocketManager connects. The ping cycle (connectionLostTimeout) may also be changed on
 * the setting of a running manager: it applies to the live link at once.
 */
public class WebSocketSetting {

    private String connectUrl;
    /** Milliseconds. */
    private int connectTimeout;
    private boolean reconnectWithNetworkChanged;
    private boolean processDataOnBackground;
    /** Seconds between pings; the link counts as lost when no pong comes back. 0 turns it off. */
    private int connectionLostTimeout;
    private IResponseDispatcher responseProcessDispatcher;
    private volatile WebSocketManager manager;

    public WebSocketSetting() {
        super();
    }

    public String getConnectUrl() {
        return connectUrl;
    }

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public boolean isReconnectWithNetworkChanged() {
        return reconnectWithNetworkChanged;
    }

    public void setReconnectWithNetworkChanged(boolean reconnectWithNetworkChanged) {
        this.reconnectWithNetworkChanged = reconnectWithNetworkChanged;
    }

    public boolean isProcessDataOnBackground() {
        return processDataOnBackground;
    }

    public void setProcessDataOnBackground(boolean processDataOnBackground) {
        this.processDataOnBackground = processDataOnBackground;
    }

    public int getConnectionLostTimeout() {
        return connectionLostTimeout;
    }

    public void setConnectionLostTimeout(int connectionLostTimeout) {
        this.connectionLostTimeout = connectionLostTimeout;
        WebSocketManager current = manager;
        if (current != null) {
            current.applyConnectionLostTimeout(connectionLostTimeout);
        }
    }

    public IResponseDispatcher getResponseProcessDispatcher() {
        return responseProcessDispatcher;
    }

    public void setResponseProcessDispatcher(IResponseDispatcher responseProcessDispatcher) {
        this.responseProcessDispatcher = responseProcessDispatcher;
    }

    void attach(WebSocketManager manager) {
        this.manager = manager;
    }
}
