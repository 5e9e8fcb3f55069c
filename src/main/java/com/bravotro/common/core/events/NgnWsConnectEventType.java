package com.bravotro.common.core.events;

/**
 * States of the WebSocket link and of the session carried on it.
 */
public enum NgnWsConnectEventType {
    OPEN,
    CLOSE,
    FAIL,
    RETRYERROR,
    DISCONNECED,
    USEROUT,
    RECONNECTING,
    KickOut,
    SerivceKill
}
