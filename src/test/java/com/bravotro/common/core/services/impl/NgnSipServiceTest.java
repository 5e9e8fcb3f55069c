/*
 * Tests SIP registration and calls through the SIP service against the stub DispatchServer's SIP
 * port on loopback. setUp starts the server and then RdsContext. tearDown stops any second stack,
 * the SIP stack, the context and the server, in that order. registerAs configures an account and
 * waits until registration leaves CONNECTING. waitFor idles the main looper on every poll so that
 * work posted there runs. The cases cover acceptance, refusal, stopping mid-registration, outgoing
 * calls, server loss, and an incoming call from a second stack built directly on tinyWRAP.
 */
package com.bravotro.common.core.services.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.SipAccountConfigurator;
import com.bravotro.common.core.events.NgnInviteEventArgs;
import com.bravotro.common.core.events.NgnRegistrationEventTypes;
import com.bravotro.common.core.integration.interf.InviteEventListener;
import com.bravotro.common.core.media.CallType;
import com.bravotro.common.core.model.NgnCallEvent;
import com.bravotro.common.core.services.INgnSipService;
import com.bravotro.common.core.sip.NgnAVSession;
import com.bravotro.common.core.sip.NgnInviteSession.InviteState;
import com.bravotro.common.core.sip.NgnSipSession.ConnectionState;
import com.bravotro.common.core.utils.NgnUriUtils;

import org.doubango.tinyWRAP.CallSession;
import org.doubango.tinyWRAP.RegistrationEvent;
import org.doubango.tinyWRAP.RegistrationSession;
import org.doubango.tinyWRAP.SipCallback;
import org.doubango.tinyWRAP.SipStack;
import org.doubango.tinyWRAP.twrap_media_type_t;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import dispatchserver.DispatchServer;

/** Registration and calls through the SIP service against the replacement server's SIP part. */
@RunWith(RobolectricTestRunner.class)
public class NgnSipServiceTest {
    private DispatchServer server;
    private INgnSipService sip;
    /**
     * Set only by the incoming-call test, to play the caller 1002; tearDown stops it only when it
     * is set.
     */
    private SipStack other;

    @Before
    public void setUp() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
        RdsContext.init(RuntimeEnvironment.getApplication(), new RdsContext.Builder());
        RdsContext.start();
        sip = RdsContext.getSipService();
    }

    @After
    public void tearDown() {
        if (other != null) {
            other.stop();
        }
        sip.stopStack();
        RdsContext.stop();
        server.stop();
    }

    private void registerAs(String phorex, String password) {
        SipAccountConfigurator.configure(phorex, password, "127.0.0.1", server.sipPort);
        assertTrue(sip.register(RdsContext.getContext()));
        // Either outcome ends the wait, so both the accepted and the refused cases can use this
        // helper.
        waitFor(() -> sip.getRegistrationState() != ConnectionState.CONNECTING);
    }

    /**
     * Polls every 20 ms for up to 10 s and idles the main looper each time, so observer updates
     * posted there can run. It throws AssertionError on timeout or interrupt instead of returning
     * false.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void registrationIsAccepted() {
        registerAs("1001", "pw1001");
        assertTrue(sip.isRegistered());
        // isRegistered is already true, but the observable flag may change only after posted work
        // runs, so the test waits for it.
        waitFor(() -> sip.observableConnection().isSipRegister());
    }

    @Test
    public void registrationIsRefusedForAWrongPassword() {
        registerAs("1001", "not-the-password");
        assertFalse(sip.isRegistered());
        assertEquals(ConnectionState.TERMINATED, sip.getRegistrationState());
        // Any pending main-looper update is run first, so the false flag is the settled value.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sip.observableConnection().isSipRegister());
    }

    @Test
    public void stoppingAStackMidRegistrationReportsNoFailedRegistration() throws Exception {
        List<Object> reported = new ArrayList<>();
        // as after a log-out
        sip.observableConnection().setSipStatus(NgnRegistrationEventTypes.UNREGISTRATION_OK);
        // Records every status reported after the reset above.
        sip.observableConnection().addObserver((o, status) -> reported.add(status));
        // With a backlog of 1 on loopback the OS accepts the TCP connection, but nothing reads or
        // replies, so registration stays CONNECTING.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SipAccountConfigurator.configure("1001", "pw1001", "127.0.0.1", silent.getLocalPort());
            assertTrue(sip.register(RdsContext.getContext()));
            assertEquals(ConnectionState.CONNECTING, sip.getRegistrationState());
            // The stack is stopped while still connecting. No REGISTRATION_NOK may be reported
            // afterwards, even once the looper has run.
            sip.stopStack();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(reported.contains(NgnRegistrationEventTypes.REGISTRATION_NOK));
    }

    @Test
    public void audioCallToAnAnsweringTerminalRingsConnectsAndEndsAfterHangUp() {
        registerAs("1001", "pw1001");
        List<InviteState> states = new CopyOnWriteArrayList<>();
        // States are appended from observer callbacks while the test thread reads them, so a
        // CopyOnWriteArrayList lets both sides proceed without locking.
        RdsContext.getCallService().observableCallEvent().addObserver((o, data) -> states.add(((NgnCallEvent) data).getInviteState()));

        // 1004 is a terminal that answers, so the call should ring, connect and then end when hung
        // up.
        assertTrue(RdsContext.getCallService().makeAudioCall("1004").isSuccess());
        waitFor(() -> states.contains(InviteState.INCALL));
        NgnAVSession session = RdsContext.getCallService().getCurrentAvSession();
        assertTrue(session.isConnected());
        RdsContext.getCallService().hangUpCall(session.getId());
        waitFor(() -> states.contains(InviteState.TERMINATED));

        // indexOf finds each state's first occurrence, so these checks require ringing before
        // connected and connected before terminated.
        assertTrue(states.indexOf(InviteState.REMOTE_RINGING) < states.indexOf(InviteState.CONNECTED));
        assertTrue(states.indexOf(InviteState.CONNECTED) < states.indexOf(InviteState.TERMINATED));
        // released once the listeners have had the ended call, on the SIP stack's thread
        waitFor(() -> NgnAVSession.getSession(session.getId()) == null);
    }

    @Test
    public void callToAnUnknownNumberEndsWithoutConnecting() {
        registerAs("1001", "pw1001");
        List<InviteState> states = new CopyOnWriteArrayList<>();
        RdsContext.getCallService().observableCallEvent().addObserver((o, data) -> states.add(((NgnCallEvent) data).getInviteState()));

        // Placing the call succeeds, but the server cannot reach 9999, so the call ends without
        // ever connecting.
        assertTrue(RdsContext.getCallService().makeAudioCall("9999").isSuccess());
        waitFor(() -> states.contains(InviteState.TERMINATED));
        assertFalse(states.contains(InviteState.CONNECTED));
    }

    @Test
    public void losingTheServerEndsTheRegistration() {
        registerAs("1001", "pw1001");
        waitFor(() -> sip.observableConnection().isSipRegister());
        // The server is stopped after registration has succeeded; the registered flag must then
        // clear.
        server.stop();
        waitFor(() -> !sip.observableConnection().isSipRegister());
        assertFalse(sip.isRegistered());
    }

    @Test
    public void inviteFromAnotherRegisteredUserIsAnIncomingCallBroadcast() {
        registerAs("1001", "pw1001");
        List<NgnInviteEventArgs> incoming = new CopyOnWriteArrayList<>();
        // Only onInComing is overridden; the other callbacks keep the no-op bodies of Listener.
        RdsContext.getCallService().addInviteListener(new Listener() {
            @Override
            public void onInComing(Intent intent, CallType callType, NgnInviteEventArgs args) {
                incoming.add(args);
            }
        });
        List<Short> registered = new CopyOnWriteArrayList<>();
        // A separate tinyWRAP stack registers as 1002. Its callback records each registration
        // response code.
        other = new SipStack(new SipCallback() {
            @Override
            public int OnRegistrationEvent(RegistrationEvent e) {
                registered.add(e.getCode());
                return 0;
            }
        }, "sip:127.0.0.1", "1002", "sip:1002@127.0.0.1");
        other.setPassword("pw1002");
        // Uses the stub's SIP port over TCP and IPv4.
        other.setProxyCSCF("127.0.0.1", server.sipPort, "tcp", "ipv4");
        other.start();
        new RegistrationSession(other).register_();
        // 200 is the SIP OK response, meaning 1002's registration was accepted.
        waitFor(() -> registered.contains((short) 200));

        // 1002 calls 1001 with audio; the service must report this as an incoming call to its
        // listeners.
        new CallSession(other).call("sip:1001@127.0.0.1", twrap_media_type_t.twrap_media_audio);
        waitFor(() -> !incoming.isEmpty());

        assertEquals(CallType.Audio, incoming.get(0).b());
        NgnAVSession session = NgnAVSession.getSession(incoming.get(0).c());
        // The session found through the incoming event must be waiting in the INCOMING state, with
        // 1002 as the remote number.
        assertEquals(InviteState.INCOMING, session.getState());
        assertEquals("1002", NgnUriUtils.getValidPhoneNumber(session.getRemotePartyUri()));
    }

    /**
     * Gives empty bodies to every InviteEventListener callback, so a test overrides only the ones
     * it needs.
     */
    private static class Listener implements InviteEventListener {
        public void onCallInProgress(Intent intent, CallType callType, NgnInviteEventArgs args) {
        }

        public void onInComing(Intent intent, CallType callType, NgnInviteEventArgs args) {
        }

        public void onTerminated(Intent intent, CallType callType, NgnInviteEventArgs args) {
        }

        public void onRinging(Intent intent, CallType callType, NgnInviteEventArgs args) {
        }

        public void onConnected(Intent intent, CallType callType, NgnInviteEventArgs args) {
        }

        public void onEarlyMedia(Intent intent, CallType callType, NgnInviteEventArgs args) {
        }

        public void onTerminateWait(Intent intent, CallType callType, NgnInviteEventArgs args) {
        }
    }
}
