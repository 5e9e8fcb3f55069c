package com.bravotro.common.core.sip;

import org.doubango.tinyWRAP.SipSession;

/**
 * Base of the project's SIP sessions: wraps a tinyWRAP session, counts references and keeps the
 * remote party.
 */
public abstract class NgnSipSession {

    public enum ConnectionState {
        NONE, CONNECTING, CONNECTED, TERMINATING, TERMINATED
    }

    protected final NgnSipStack mSipStack;
    protected String mRemotePartyUri;
    private String mSigCompId;
    private int mRefCount = 1;

    protected NgnSipSession(NgnSipStack sipStack) {
        mSipStack = sipStack;
    }

    /**
     * The wrapped tinyWRAP session; it must exist before init() is called.
     */
    protected abstract SipSession getSession();

    /**
     * Called once the wrapped session exists; tinyWRAP sessions take their identity (From,
     * Contact) from the stack, so there is nothing more to set up.
     */
    protected void init() {
    }

    public long getId() {
        SipSession session = getSession();
        return session == null ? -1 : session.getId();
    }

    public boolean setSigCompId(String compId) {
        mSigCompId = compId;
        return true;
    }

    public boolean setToUri(String uri) {
        SipSession session = getSession();
        if (session == null || !session.setToUri(uri)) {
            return false;
        }
        mRemotePartyUri = uri;
        return true;
    }

    public String getRemotePartyUri() {
        return mRemotePartyUri;
    }

    public void setRemotePartyUri(String uri) {
        mRemotePartyUri = uri;
    }

    public synchronized void incRef() {
        mRefCount++;
    }

    /**
     * When the last reference goes, the session is released.
     */
    public synchronized void decRef() {
        if (--mRefCount == 0) {
            release();
        }
    }

    protected void release() {
    }
}
