/*
 * Registers the configured account with a SIP server and follows the result as a registration
 * state. register() reads the account from configuration and reuses or rebuilds an NgnSipStack
 * keyed on that account. It then starts the stack and sends a REGISTER through one
 * RegistrationSession. Each stack has its own StackCallback, which runs on the stack's thread. The
 * callback moves registrationState, posts SIP statuses to the shared NgnConnectionEvent, turns
 * invite events into NgnAVSession states plus call-service broadcasts, and accepts incoming
 * messages. The state is read by checkAndReconnectSip, unRegister and stopStack to decide what to
 * do next.
 */
package com.bravotro.common.core.services.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.SipAccountConfigurator;
import com.bravotro.common.core.events.NgnEventArgs;
import com.bravotro.common.core.events.NgnInviteEventArgs;
import com.bravotro.common.core.events.NgnInviteEventTypes;
import com.bravotro.common.core.events.NgnRegistrationEventTypes;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.model.NgnConnectionEvent;
import com.bravotro.common.core.services.INgnConfigurationService;
import com.bravotro.common.core.services.INgnSipService;
import com.bravotro.common.core.sip.MessageSession;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.sip.NgnInviteSession.InviteState;
import com.bravotro.common.core.sip.NgnSipSession.ConnectionState;
import com.bravotro.common.core.sip.NgnSipStack;
import com.bravotro.common.core.utils.NgnConfigurationEntry;
import com.bravotro.common.core.utils.NgnStringUtils;

import org.doubango.tinyWRAP.InviteEvent;
import org.doubango.tinyWRAP.MessagingEvent;
import org.doubango.tinyWRAP.MessagingSession;
import org.doubango.tinyWRAP.RegistrationEvent;
import org.doubango.tinyWRAP.RegistrationSession;
import org.doubango.tinyWRAP.SipCallback;
import org.doubango.tinyWRAP.StackEvent;
import org.doubango.tinyWRAP.twrap_media_type_t;

/**
 * Registers the user with the SIP server and turns what the stack reports into connection states
 * (observableConnection) and invite broadcasts (NgnCallService.broadcastInviteEvent). The stack
 * reports on its own thread; states and broadcasts are handed to the main thread in order.
 */
public class NgnSipService extends NgnBaseService implements INgnSipService {
    /**
     * Action of every intent built in postInviteEvent; the session's event arguments ride in its
     * EXTRA_EMBEDDED extra.
     */
    private static final String ACTION_INVITE_EVENT = "com.bravotro.common.core.ACTION_INVITE_EVENT";

    /**
     * Shared with the network service: it sets the network here and this class sets the SIP
     * status.
     */
    private final NgnConnectionEvent connectionEvent = new NgnConnectionEvent();
    /**
     * Runnables posted here run on the main thread in the order they were posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written under the lock in register() but read without it by callbacks and getSipStack(),
     * hence volatile.
     */
    private volatile NgnSipStack sipStack;
    /**
     * Account key the current stack was built for; a differing key in register() forces a new
     * stack.
     */
    private String stackAccount;
    /**
     * Belongs to the current stack only, so it is cleared whenever the stack is replaced.
     */
    private RegistrationSession registrationSession;
    /**
     * Written both under the lock and from the stack's callback thread, so volatile keeps reads
     * current.
     */
    private volatile ConnectionState registrationState = ConnectionState.NONE;

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public boolean stop() {
        stopStack();
        return true;
    }

    @Override
    public NgnSipStack getSipStack() {
        return sipStack;
    }

    @Override
    public NgnConnectionEvent observableConnection() {
        return connectionEvent;
    }

    @Override
    public boolean isRegistered() {
        return registrationState == ConnectionState.CONNECTED;
    }

    @Override
    public ConnectionState getRegistrationState() {
        return registrationState;
    }

    @Override
    public synchronized boolean register(Context context) {
        INgnConfigurationService config = RdsContext.getConfigurationService();
        String impi = config.getString(SipAccountConfigurator.KEY_IMPI, null);
        String impu = config.getString(SipAccountConfigurator.KEY_IMPU, null);
        String realm = config.getString(SipAccountConfigurator.KEY_REALM, null);
        String host = config.getString(NgnConfigurationEntry.NETWORK_PCSCF_HOST, null);
        int port = config.getInt(NgnConfigurationEntry.NETWORK_PCSCF_PORT, 5060);
        // Only impi and host are required; impu and realm may be null and still reach the stack.
        if (NgnStringUtils.isNullOrEmpty(impi) || NgnStringUtils.isNullOrEmpty(host)) {
            RdsContext.logger().e("SIP register: no account configured");
            return false;
        }
        // With impi "a", impu "b", realm "c" and host "h" on port 5060 the key is "a|b|c|h:5060".
        // Changing any of these rebuilds the stack, while a new password alone reuses it.
        String account = impi + "|" + impu + "|" + realm + "|" + host + ":" + port;
        if (sipStack == null || sipStack.getState() == NgnSipStack.STACK_STATE.STOPPED || !account.equals(stackAccount)) {
            // A running stack being replaced is stopped first. Its later events only change its
            // own state, because its callback no longer matches sipStack.
            if (sipStack != null && sipStack.getState() != NgnSipStack.STACK_STATE.STOPPED) {
                sipStack.stop();
            }
            // The callback exists before the stack so the stack can be built with it, then it gets
            // the stack back to compare against sipStack.
            StackCallback callback = new StackCallback();
            callback.stack = new NgnSipStack(callback, realm, impi, impu);
            sipStack = callback.stack;
            stackAccount = account;
            registrationSession = null;
        }
        sipStack.setPassword(config.getString(SipAccountConfigurator.KEY_PASSWORD, ""));
        // A refused proxy returns false before the stack is started and before registrationState
        // is touched.
        if (!sipStack.setProxyCSCF(host, port,
                config.getString(NgnConfigurationEntry.NETWORK_TRANSPORT, NgnConfigurationEntry.DEFAULT_NETWORK_TRANSPORT),
                config.getString(NgnConfigurationEntry.NETWORK_IP_VERSION, "ipv4"))) {
            return false;
        }
        // start() is skipped on a stack that is already STARTED, so a second register() only sends
        // a new REGISTER.
        if (sipStack.getState() != NgnSipStack.STACK_STATE.STARTED && !sipStack.start()) {
            return false;
        }
        if (registrationSession == null) {
            registrationSession = new RegistrationSession(sipStack);
        }
        // CONNECTING is set before sending. checkAndReconnectSip then skips a second attempt, and
        // a stack that stops now reports REGISTRATION_NOK. The outcome arrives later in
        // OnRegistrationEvent.
        registrationState = ConnectionState.CONNECTING;
        return registrationSession.register_();
    }

    @Override
    public synchronized boolean unRegister() {
        // Only a CONNECTED registration can be undone; any other state returns false and sends
        // nothing.
        if (registrationSession == null || !isRegistered()) {
            return false;
        }
        // TERMINATING makes a stack stop that follows report UNREGISTRATION_OK, the same as an
        // UNREGISTER event.
        registrationState = ConnectionState.TERMINATING;
        return registrationSession.unRegister();
    }

    /**
     * A stack stopped on purpose while it registers has not failed to register: the login stops
     * one caught mid-connect before it registers again.
     */
    @Override
    public synchronized boolean stopStack() {
        NgnSipStack stack = sipStack;
        if (stack == null || stack.getState() == NgnSipStack.STACK_STATE.STOPPED) {
            return false;
        }
        // Trace: the state is CONNECTING, becomes TERMINATED here, and the stop event's default
        // branch then matches none of its cases, so no status is posted.
        if (registrationState == ConnectionState.CONNECTING) {
            registrationState = ConnectionState.TERMINATED;
        }
        return stack.stop();
    }

    @Override
    public void checkAndReconnectSip() {
        // Any state other than CONNECTED or CONNECTING, such as NONE or TERMINATED, leads to a new
        // register().
        if (registrationState == ConnectionState.CONNECTED || registrationState == ConnectionState.CONNECTING) {
            return;
        }
        register(RdsContext.getContext());
    }

    private void postSipStatus(final NgnRegistrationEventTypes status) {
        // Observers of connectionEvent are always called on the main thread, in the order the
        // statuses were posted.
        mainHandler.post(() -> connectionEvent.setSipStatus(status));
    }

    /**
     * Runs on the stack's own thread, not the main one: a video call screen waits on the main
     * thread for the call lock that the connect event notifies. Observers move to the main thread.
     */
    private void postInviteEvent(final NgnAVSession session, final InviteState state, final NgnInviteEventTypes type, final String phrase) {
        // The state is set before the broadcast, so a receiver that looks the session up sees the
        // new state.
        session.setState(state);
        Intent intent = new Intent(ACTION_INVITE_EVENT);
        intent.putExtra(NgnEventArgs.EXTRA_EMBEDDED, new NgnInviteEventArgs(session.getId(), type, session.getMediaType(), phrase));
        RdsContext.getCallService().broadcastInviteEvent(intent);
        if (state == InviteState.TERMINATED) {
            // Drops every session in TERMINATING or TERMINATED from the registry, not only this
            // one.
            NgnAVSession.releaseSession();
        }
    }

    /**
     * Callback of one stack; what an older, replaced stack reports only moves that stack's state.
     */
    private class StackCallback extends SipCallback {
        /**
         * Assigned in register() right after the stack is built, before the stack is started.
         */
        private NgnSipStack stack;

        @Override
        public int OnStackEvent(StackEvent e) {
            // STARTED and FAILED_TO_START only move the stack's state; a failed start posts no
            // status and leaves registrationState as it was.
            switch (e.getType()) {
                case STARTED:
                    stack.setState(NgnSipStack.STACK_STATE.STARTED);
                    break;
                case FAILED_TO_START:
                    RdsContext.logger().e("SIP stack failed to start: " + e.getPhrase());
                    stack.setState(NgnSipStack.STACK_STATE.STOPPED);
                    break;
                default:
                    stack.setState(NgnSipStack.STACK_STATE.STOPPED);
                    if (stack != sipStack) {
                        break;
                    }
                    // Examples: a stop while CONNECTED or TERMINATING posts UNREGISTRATION_OK,
                    // while CONNECTING posts REGISTRATION_NOK, and while NONE or TERMINATED posts
                    // nothing.
                    ConnectionState was = registrationState;
                    registrationState = ConnectionState.TERMINATED;
                    if (was == ConnectionState.CONNECTED || was == ConnectionState.TERMINATING) {
                        postSipStatus(NgnRegistrationEventTypes.UNREGISTRATION_OK);
                    } else if (was == ConnectionState.CONNECTING) {
                        postSipStatus(NgnRegistrationEventTypes.REGISTRATION_NOK);
                    }
                    break;
            }
            return 0;
        }

        @Override
        public int OnRegistrationEvent(RegistrationEvent e) {
            // Events of a replaced stack must not move the state of the current one.
            if (stack != sipStack) {
                return 0;
            }
            // Any 2xx code is success: 200 registers, while 401 or 403 goes to the refused branch.
            boolean ok = e.getCode() >= 200 && e.getCode() < 300;
            // An UNREGISTER event counts as unregistered whatever its code.
            if (e.getType() == RegistrationEvent.Type.UNREGISTER) {
                registrationState = ConnectionState.TERMINATED;
                postSipStatus(NgnRegistrationEventTypes.UNREGISTRATION_OK);
            } else if (ok) {
                registrationState = ConnectionState.CONNECTED;
                postSipStatus(NgnRegistrationEventTypes.REGISTRATION_OK);
            } else {
                RdsContext.logger().e("SIP registration refused: " + e.getCode() + " " + e.getPhrase());
                registrationState = ConnectionState.TERMINATED;
                postSipStatus(NgnRegistrationEventTypes.REGISTRATION_NOK);
            }
            return 0;
        }

        @Override
        public int OnInviteEvent(InviteEvent e) {
            if (e.getType() == InviteEvent.Type.INCOMING) {
                // Only a pure audio offer is Audio; any other media type is treated as AudioVideo.
                CallType mediaType = e.getMediaType() == twrap_media_type_t.twrap_media_audio ? CallType.Audio : CallType.AudioVideo;
                // takeCallSessionOwnership hands the stack's call session to the new NgnAVSession,
                // which registers itself by id.
                NgnAVSession session = NgnAVSession.takeIncomingSession(stack, e.takeCallSessionOwnership(), mediaType, e.getSipMessage());
                postInviteEvent(session, InviteState.INCOMING, NgnInviteEventTypes.INCOMING, e.getPhrase());
                return 0;
            }
            // Later events find their session by id; an id not in the registry, such as one
            // already released, is ignored.
            NgnAVSession session = NgnAVSession.getSession(e.getBaseSession().getId());
            if (session == null) {
                return 0;
            }
            switch (e.getType()) {
                case INPROGRESS:
                    postInviteEvent(session, InviteState.INPROGRESS, NgnInviteEventTypes.INPROGRESS, e.getPhrase());
                    break;
                case RINGING:
                    postInviteEvent(session, InviteState.REMOTE_RINGING, NgnInviteEventTypes.RINGING, e.getPhrase());
                    break;
                case EARLY_MEDIA:
                    postInviteEvent(session, InviteState.EARLY_MEDIA, NgnInviteEventTypes.EARLY_MEDIA, e.getPhrase());
                    break;
                case CONNECTED:
                    postInviteEvent(session, InviteState.INCALL, NgnInviteEventTypes.CONNECTED, e.getPhrase());
                    break;
                case TERMINATING:
                    postInviteEvent(session, InviteState.TERMINATING, NgnInviteEventTypes.TERMWAIT, e.getPhrase());
                    break;
                case TERMINATED:
                    postInviteEvent(session, InviteState.TERMINATED, NgnInviteEventTypes.TERMINATED, e.getPhrase());
                    break;
                default:
                    break;
            }
            return 0;
        }

        @Override
        public int OnMessagingEvent(final MessagingEvent e) {
            // A null session leaves nothing to answer, so the event is dropped.
            final MessagingSession taken = e.takeSessionOwnership();
            if (taken == null) {
                return 0;
            }
            final MessageSession session = MessageSession.createSession(stack, taken, e.getSipMessage());
            // Accepting and releasing run on the main thread, after any status already posted.
            mainHandler.post(() -> {
                session.accept();
                MessageSession.releaseSession(session.getId());
            });
            return 0;
        }
    }
}
