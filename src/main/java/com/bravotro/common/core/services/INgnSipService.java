package com.bravotro.common.core.services;

import android.content.Context;

import com.bravotro.common.core.model.NgnConnectionEvent;
import com.bravotro.common.core.sip.NgnSipSession;
import com.bravotro.common.core.sip.NgnSipStack;

/**
 * SIP registration of the signed-in user, and the observable connection state (network, SIP and
 * WebSocket) the screens and services watch.
 */
public interface INgnSipService extends INgnBaseService {

    /**
     * @return the stack of the last registration, null before the first one
     */
    NgnSipStack getSipStack();

    NgnConnectionEvent observableConnection();

    boolean isRegistered();

    NgnSipSession.ConnectionState getRegistrationState();

    /**
     * Starts the stack with the account SipAccountConfigurator wrote and sends REGISTER; the
     * outcome comes through observableConnection().
     */
    boolean register(Context context);

    boolean unRegister();

    boolean stopStack();

    /**
     * Registers again when the registration was lost or refused.
     */
    void checkAndReconnectSip();
}
