/*
 * Keeps the latest network, SIP registration and WebSocket statuses and reports changes to
 * observers through the inherited NgnObservableObject. Each setter stores its value and notifies
 * only when the value actually differs, with special rules for WebSocket reconnects. The query
 * methods read the stored values directly, so they return false before the first status arrives.
 */
package com.bravotro.common.core.model;

import com.bravotro.common.core.events.NgnNetworkEventTypes;
import com.bravotro.common.core.events.NgnRegistrationEventTypes;
import com.bravotro.common.core.events.NgnWsConnectEventType;
import com.bravotro.common.core.utils.NgnObservableObject;

/**
 * 记录网络、ws和sip的连接状态
 */
public class NgnConnectionEvent extends NgnObservableObject {
    private NgnRegistrationEventTypes sipStatus;
    private NgnWsConnectEventType wsStatus;
    private NgnNetworkEventTypes networkStatus;

    private boolean dirty = false;

    /**
     * CELLULAR_AVAILABLE counts as connected as well; null and every other status give false.
     */
    public boolean isNetworkConnect() {
        return (this.networkStatus == NgnNetworkEventTypes.CONNECTED || this.networkStatus == NgnNetworkEventTypes.CELLULAR_AVAILABLE);
    }
    /**
     * 是否在线，sip 和 ws 都连接时才是在线状态
     *
     * @return 是否在线
     */
    public boolean isOnline() {
        return this.isSipRegister() && this.isWsConnected();
    }

    public boolean isSipRegister() {
        return this.sipStatus == NgnRegistrationEventTypes.REGISTRATION_OK;
    }

    public boolean isWsClosed() {
        return this.wsStatus == NgnWsConnectEventType.CLOSE;
    }

    public boolean isWsConnected() {
        return this.wsStatus == NgnWsConnectEventType.OPEN;
    }

    public void setNetwork(NgnNetworkEventTypes networkStatus) {
        // Enum values are compared by identity, so sending the same status again stores it
        // silently.
        boolean changed = networkStatus != this.networkStatus;
        this.networkStatus = networkStatus;
        if (changed) {
            super.setChangedAndNotifyObservers(networkStatus);
        }
    }

    public void setSipStatus(NgnRegistrationEventTypes sipStatus) {
        boolean changed = sipStatus != this.sipStatus;
        this.sipStatus = sipStatus;
        if (changed) {
            super.setChangedAndNotifyObservers(sipStatus);
        }
    }

    /**
     * A RECONNECTING that arrives while the state is FAIL is dropped entirely, so FAIL remains.
     */
    public void setWsStatus(NgnWsConnectEventType wsStatus) {
        boolean changed = wsStatus != this.wsStatus;
        if(this.wsStatus == NgnWsConnectEventType.FAIL && wsStatus == NgnWsConnectEventType.RECONNECTING){
            return;
        }
        this.wsStatus = wsStatus;

        // Since && binds tighter than ||, this notifies when the status changed and is not
        // RECONNECTING, or whenever it is USEROUT, even if it is repeated; a RECONNECTING is
        // stored but never announced.
        if (changed && wsStatus != NgnWsConnectEventType.RECONNECTING || wsStatus == NgnWsConnectEventType.USEROUT) {
            super.setChangedAndNotifyObservers(wsStatus);
        }
    }
}
