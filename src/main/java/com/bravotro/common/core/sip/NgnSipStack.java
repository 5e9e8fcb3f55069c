package com.bravotro.common.core.sip;

import java.util.HashMap;
import java.util.Map;

import org.doubango.tinyWRAP.SipCallback;
import org.doubango.tinyWRAP.SipStack;

/**
 * The SIP stack of the signed-in identity, with the state its stack events move it through.
 */
public class NgnSipStack extends SipStack {

    public enum STACK_STATE {
        NONE, STARTING, STARTED, STOPPING, STOPPED
    }

    private STACK_STATE mState = STACK_STATE.NONE;
    private final Map<String, String> mHeaders = new HashMap<>();

    public NgnSipStack(SipCallback callback, String realmUri, String impiUri, String impuUri) {
        super(callback, realmUri, impiUri, impuUri);
    }

    @Override
    public boolean start() {
        setState(STACK_STATE.STARTING);
        return super.start();
    }

    @Override
    public boolean stop() {
        setState(STACK_STATE.STOPPING);
        return super.stop();
    }

    @Override
    public boolean addHeader(String name, String value) {
        synchronized (mHeaders) {
            mHeaders.put(name, value);
        }
        return super.addHeader(name, value);
    }

    @Override
    public boolean removeHeader(String name) {
        synchronized (mHeaders) {
            mHeaders.remove(name);
        }
        return super.removeHeader(name);
    }

    /**
     * Value of a header the stack adds to its requests, or null.
     */
    public String getHeader(String name) {
        synchronized (mHeaders) {
            return mHeaders.get(name);
        }
    }

    public void setState(STACK_STATE state) {
        mState = state;
    }

    public STACK_STATE getState() {
        return mState;
    }

    /**
     * SigComp compartment of the stack; none is set up, so it is null.
     */
    public String getSigCompId() {
        return null;
    }
}
