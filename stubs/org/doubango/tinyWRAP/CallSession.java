// Stand-in for doubango tinyWRAP (not served): one call (INVITE dialog) as caller or callee; SDP says audio or audio+video, no media flows.
package org.doubango.tinyWRAP;

import java.nio.charset.StandardCharsets;

/**
 * Unlike doubango's CallSession, this stub keeps no separate hold state and has no resume, so a
 * held call can only be ended.
 */
public class CallSession extends SipSession {
    private enum Step { IDLE, CALLING, INCOMING, ANSWERED, CONFIRMED, CANCELLING, BYE_SENT, ENDED }

    private Step step = Step.IDLE;
    private twrap_media_type_t mediaType = twrap_media_type_t.twrap_media_audio;
    /** Our INVITE (caller) or the INVITE received (callee). */
    private SipMessage invite;
    private SipMessage reInvite;
    private boolean trying;
    /** RFC 3261 timer B: an INVITE nobody answers at all by then has failed. */
    private static final int TIMEOUT = 32;

    public CallSession(SipStack stack) {
        super(stack);
    }

    CallSession(SipStack stack, SipMessage received) {
        super(stack);
        invite = received;
        callId = received.getSipHeaderValue("Call-ID");
        remoteTag = SipMessage.param(received.getSipHeaderValue("From"), "tag");
        remoteUri = SipMessage.uri(received.getSipHeaderValue("From"));
        localUri = SipMessage.uri(received.getSipHeaderValue("To"));
        remoteTarget = SipMessage.uri(received.getSipHeaderValue("Contact"));
        cseq = 0;
        String sdp = new String(received.getContent(), StandardCharsets.UTF_8);
        mediaType = sdp.matches("(?s).*m=video [1-9].*") ? twrap_media_type_t.twrap_media_audiovideo : twrap_media_type_t.twrap_media_audio;
    }

    public twrap_media_type_t getMediaType() {
        return mediaType;
    }

    /** Sends an INVITE to the given URI offering the given media. */
    public boolean call(String remoteUri, twrap_media_type_t media) {
        if (!setToUri(remoteUri)) {
            return false;
        }
        mediaType = media;
        remoteTarget = this.remoteUri;
        boolean queued = stack.post(() -> {
            if (step != Step.IDLE) {
                return;
            }
            stack.dialogs.put(callId, this);
            invite = request("INVITE", remoteTarget);
            invite.setContent("application/sdp", stack.sdp(mediaType, "sendrecv"));
            step = Step.CALLING;
            if (!send(invite)) {
                end((short) 503, "Service Unavailable (no connection to the proxy)", null);
                return;
            }
            stack.schedule(() -> {
                if (step == Step.CALLING && !trying && remoteTag == null) {
                    end((short) 408, "Request Timeout", null);
                }
            }, TIMEOUT);
        });
        if (!queued) {
            end((short) 503, "Service Unavailable (stack not started)", null);
        }
        return true;
    }

    /** Answers an incoming call (200 with SDP); CONNECTED follows the caller's ACK. */
    public boolean accept() {
        stack.post(() -> {
            if (step == Step.INCOMING) {
                SipMessage ok = response(invite, 200, "OK");
                ok.setContent("application/sdp", stack.sdp(mediaType, "sendrecv"));
                step = Step.ANSWERED;
                send(ok);
            }
        });
        return true;
    }

    public boolean reject() {
        stack.post(() -> {
            if (step == Step.INCOMING) {
                send(response(invite, 603, "Decline"));
                end((short) 603, "Decline", null);
            }
        });
        return true;
    }

    /** Ends the call in the way its state asks for: CANCEL, a 603, or BYE. */
    public boolean hangup() {
        stack.post(() -> {
            switch (step) {
                case IDLE:
                    end((short) 0, "Call ended before it started", null);
                    break;
                case CALLING:
                    SipMessage cancel = new SipMessage("CANCEL " + invite.requestUri() + " SIP/2.0")
                            .add("Via", invite.getSipHeaderValue("Via"))
                            .add("Max-Forwards", "70")
                            .add("From", invite.getSipHeaderValue("From"))
                            .add("To", invite.getSipHeaderValue("To"))
                            .add("Call-ID", callId)
                            .add("CSeq", invite.cseq() + " CANCEL");
                    step = Step.CANCELLING;
                    raise(InviteEvent.Type.TERMINATING, (short) 0, "Cancelling", null);
                    if (!send(cancel)) {
                        end((short) 503, "Service Unavailable (no connection to the proxy)", null);
                    }
                    break;
                case INCOMING:
                    send(response(invite, 603, "Decline"));
                    end((short) 603, "Decline", null);
                    break;
                case ANSWERED:
                case CONFIRMED:
                    bye();
                    break;
                default:
                    break;
            }
        });
        return true;
    }

    /** Puts the confirmed call on hold: re-INVITE with a sendonly SDP. */
    public boolean hold() {
        stack.post(() -> {
            // A hold here only sends the sendonly re-INVITE and ACKs its final answer; doubango
            // instead raises hold outcome events (local hold ok or failed), while this stub raises
            // no event at all.
            if (step == Step.CONFIRMED && reInvite == null) {
                reInvite = request("INVITE", remoteTarget);
                reInvite.setContent("application/sdp", stack.sdp(mediaType, "sendonly"));
                send(reInvite);
            }
        });
        return true;
    }

    /** Video quality: the size sent is the preferred size; nothing is received. */
    public QoS getVideoQoS() {
        if (mediaType == twrap_media_type_t.twrap_media_audio) {
            return new QoS(0, 0);
        }
        return new QoS(MediaSessionMgr.prefVideoSize.width, MediaSessionMgr.prefVideoSize.height);
    }

    void onIncoming() {
        stack.dialogs.put(callId, this);
        step = Step.INCOMING;
        send(response(invite, 100, "Trying"));
        send(response(invite, 180, "Ringing"));
        raise(InviteEvent.Type.INCOMING, (short) 0, "Incoming call", invite);
    }

    private void bye() {
        SipMessage bye = request("BYE", remoteTarget == null ? remoteUri : remoteTarget);
        step = Step.BYE_SENT;
        raise(InviteEvent.Type.TERMINATING, (short) 0, "Terminating", null);
        if (!send(bye)) {
            end((short) 503, "Service Unavailable (no connection to the proxy)", null);
        }
    }

    private void ack(SipMessage response) {
        SipMessage ack;
        if (response.code() < 300) {
            ack = new SipMessage("ACK " + remoteTarget + " SIP/2.0").add("Via", stack.via())
                    .add("Max-Forwards", "70")
                    .add("From", "<" + localUri + ">;tag=" + localTag)
                    .add("To", response.getSipHeaderValue("To"));
        } else {
            ack = new SipMessage("ACK " + invite.requestUri() + " SIP/2.0").add("Via", invite.getSipHeaderValue("Via"))
                    .add("Max-Forwards", "70")
                    .add("From", invite.getSipHeaderValue("From"))
                    .add("To", response.getSipHeaderValue("To"));
        }
        ack.add("Call-ID", callId).add("CSeq", response.cseq() + " ACK");
        send(ack);
    }

    @Override
    void onResponse(SipMessage r) {
        short code = r.code();
        String method = r.method();
        if (method.equals("INVITE") && reInvite != null && r.cseq() == reInvite.cseq()) {
            if (code >= 200) {
                ack(r);
                reInvite = null;
            }
            return;
        }
        if (method.equals("BYE")) {
            if (code >= 200) {
                end(code, "Call terminated", r);
            }
            return;
        }
        if (!method.equals("INVITE") || r.cseq() != invite.cseq()) {
            return;
        }
        if (code < 200) {
            if (code == 100) {
                if (!trying) {
                    trying = true;
                    raise(InviteEvent.Type.INPROGRESS, code, r.phrase(), r);
                }
            } else if (step == Step.CALLING) {
                remoteTag = SipMessage.param(r.getSipHeaderValue("To"), "tag");
                raise(code == 183 ? InviteEvent.Type.EARLY_MEDIA : InviteEvent.Type.RINGING, code, r.phrase(), r);
            }
        } else if (code < 300) {
            remoteTag = SipMessage.param(r.getSipHeaderValue("To"), "tag");
            String contact = SipMessage.uri(r.getSipHeaderValue("Contact"));
            if (contact != null) {
                remoteTarget = contact;
            }
            ack(r);
            if (step == Step.CANCELLING) {
                bye();
            } else if (step == Step.CALLING) {
                step = Step.CONFIRMED;
                raise(InviteEvent.Type.CONNECTED, code, r.phrase(), r);
            }
        } else {
            ack(r);
            if ((code == 401 || code == 407) && step == Step.CALLING) {
                SipMessage again = withCredentials(invite, r);
                if (again != null) {
                    invite = again;
                    send(invite);
                    return;
                }
            }
            if (step == Step.CALLING || step == Step.CANCELLING) {
                end(code, r.phrase(), r);
            }
        }
    }

    @Override
    void onRequest(SipMessage q) {
        switch (q.method()) {
            case "ACK":
                if (step == Step.ANSWERED) {
                    step = Step.CONFIRMED;
                    raise(InviteEvent.Type.CONNECTED, (short) 200, "Connected", q);
                }
                break;
            case "BYE":
                send(response(q, 200, "OK"));
                end((short) 0, "Call terminated by the remote party", q);
                break;
            case "CANCEL":
                send(response(q, 200, "OK"));
                if (step == Step.INCOMING) {
                    send(response(invite, 487, "Request Terminated"));
                    end((short) 487, "Call cancelled by the caller", q);
                }
                break;
            // A re-INVITE from the peer is answered with a sendrecv SDP whatever it offers, and no
            // event is raised; doubango reports such a change as a remote hold or resume event.
            case "INVITE":
                String target = SipMessage.uri(q.getSipHeaderValue("Contact"));
                if (target != null) {
                    remoteTarget = target;
                }
                SipMessage ok = response(q, 200, "OK");
                ok.setContent("application/sdp", stack.sdp(mediaType, "sendrecv"));
                send(ok);
                break;
            default:
                send(response(q, 200, "OK"));
                break;
        }
    }

    @Override
    void onStackDown(boolean stopping, String phrase) {
        if (step == Step.ENDED) {
            return;
        }
        if (stopping && (step == Step.CONFIRMED || step == Step.ANSWERED)) {
            send(request("BYE", remoteTarget == null ? remoteUri : remoteTarget));
        }
        end((short) 0, phrase, null);
    }

    private void end(short code, String phrase, SipMessage msg) {
        if (step == Step.ENDED) {
            return;
        }
        step = Step.ENDED;
        stack.dialogs.remove(callId);
        raise(InviteEvent.Type.TERMINATED, code, phrase, msg);
    }

    private void raise(InviteEvent.Type type, short code, String phrase, SipMessage msg) {
        stack.raise(new InviteEvent(type, code, phrase, this, msg));
    }
}
