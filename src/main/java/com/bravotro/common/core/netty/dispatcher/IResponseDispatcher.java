package com.bravotro.common.core.netty.dispatcher;

import com.bravotro.common.core.netty.response.SendErrorResponse;

import org.java_websocket.framing.Framedata;

import java.nio.ByteBuffer;

/**
 * Receives everything that happens on a WebSocketManager's link, through its ResponseDelivery.
 */
public interface IResponseDispatcher {

    void onConnected(ResponseDelivery delivery);

    /** The first connection could not be made. */
    void onConnectFailed(Throwable e, ResponseDelivery delivery);

    /** An open link was closed. */
    void onDisconnect(ResponseDelivery delivery);

    void onMessage(String message, ResponseDelivery delivery);

    void onMessage(ByteBuffer bytes, ResponseDelivery delivery);

    void onPing(Framedata framedata, ResponseDelivery delivery);

    void onPong(Framedata framedata, ResponseDelivery delivery);

    /** Reconnecting has failed several times in a row (it goes on). */
    void onRetryError(ResponseDelivery delivery);

    /** A text could not be sent. */
    void onSendDataError(SendErrorResponse error, ResponseDelivery delivery);
}
