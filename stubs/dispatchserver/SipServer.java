// Replacement dispatch server (stand-in for the dispatch server, which can't be had): its SIP registrar and proxy over TCP (RFC 3261 text, Content-Length framing).
package dispatchserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * REGISTER with an RFC 2617 digest (401 challenge first); INVITE relayed to a registered user's
 * connection, or answered here for answering terminals, PTT channels and running meetings; the
 * server's own INVITEs to meeting members; BYE, ACK, CANCEL and MESSAGE routed by Call-ID.
 * Every handler runs under the server's lock.
 */
final class SipServer {
    static final String REALM = "rds";
    /** How long an answering terminal rings before it picks up. */
    static final long RING_MS = 3000;
    private static final Pattern AUTH_PARAM = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|[^,\\s]+)");

    enum Kind { RELAY, TERMINAL, CHANNEL, MEETING_IN, MEETING_OUT, MESSAGE }

    final class Conn {
        final Socket socket;
        private final OutputStream out;
        final Set<String> nonces = new HashSet<>();
        String phorex, contact;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void send(Msg m) {
            synchronized (out) {
                try {
                    out.write(m.toBytes());
                    out.flush();
                } catch (IOException e) {
                    // the reader sees the connection go and cleans up
                }
            }
        }
    }

    static final class Call {
        final String id;
        final Kind kind;
        /** The client that sent the INVITE, or the callee of the server's own INVITE. */
        Conn a;
        /** The callee's connection of a relayed call. */
        Conn b;
        Msg invite;
        String caller, callee, room, localTag = token(), remoteTag;
        boolean video, answered, joined, ended;
        long created = System.currentTimeMillis(), answeredAt;
        int cseq = 1;
        ScheduledFuture<?> pending;

        Call(String id, Kind kind) {
            this.id = id;
            this.kind = kind;
        }
    }

    private final DispatchServer server;
    private final ServerSocket listener;
    private final ScheduledExecutorService timer;
    final Map<String, Conn> registered = new HashMap<>();
    private final Map<String, Call> calls = new HashMap<>();
    private final List<Conn> conns = new ArrayList<>();

    SipServer(DispatchServer server, int port, ScheduledExecutorService timer) throws IOException {
        this.server = server;
        this.timer = timer;
        this.listener = new ServerSocket();
        listener.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread t = new Thread(this::acceptLoop, "sip-accept");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return listener.getLocalPort();
    }

    String host() {
        return listener.getInetAddress().getHostAddress();
    }

    void close() {
        try {
            listener.close();
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (server) {
            for (Conn c : new ArrayList<>(conns)) {
                try {
                    c.socket.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket s = listener.accept();
                s.setTcpNoDelay(true);
                Conn c = new Conn(s);
                synchronized (server) {
                    conns.add(c);
                }
                Thread t = new Thread(() -> readLoop(c), "sip-conn-" + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Conn c) {
        try {
            InputStream in = c.socket.getInputStream();
            Msg m;
            while ((m = Msg.read(in)) != null) {
                synchronized (server) {
                    try {
                        if (m.isRequest()) {
                            onRequest(c, m);
                        } else {
                            onResponse(c, m);
                        }
                    } catch (RuntimeException e) {
                        if (m.isRequest() && !m.method().equals("ACK")) {
                            c.send(response(m, 400, "Bad Request", null));
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // connection gone
        }
        synchronized (server) {
            gone(c);
        }
    }

    // ---------------------------------------------------------------- requests

    private void onRequest(Conn c, Msg m) {
        String method = m.method();
        Call call = calls.get(m.get("Call-ID"));
        if (method.equals("REGISTER")) {
            register(c, m);
        } else if (call != null) {
            inDialog(c, call, m);
        } else if (method.equals("INVITE")) {
            invite(c, m);
        } else if (method.equals("MESSAGE")) {
            message(c, m);
        } else if (method.equals("OPTIONS")) {
            c.send(response(m, 200, "OK", null));
        } else if (!method.equals("ACK")) {
            c.send(response(m, 481, "Call/Transaction Does Not Exist", null));
        }
    }

    private void register(Conn c, Msg m) {
        String phorex = user(m.get("To"));
        String auth = m.get("Authorization");
        if (auth == null) {
            String nonce = token();
            c.nonces.add(nonce);
            c.send(response(m, 401, "Unauthorized", null)
                    .add("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5"));
            return;
        }
        Store.User u = server.store.byPhorex(phorex);
        Map<String, String> p = authParams(auth);
        // The digest is recomputed from the realm and uri that the client sent, and neither is
        // compared with REALM or the request's URI. RFC 2617, by contrast, has the server check
        // that the digest-uri names the same resource as the request.
        if (u == null || !c.nonces.contains(p.get("nonce")) || !phorex.equals(user(p.get("username")))
                || !digest(p, u.password, m.method()).equals(p.get("response"))) {
            c.send(response(m, 403, "Forbidden", null));
            return;
        }
        String expires = m.get("Expires");
        boolean remove = expires != null && expires.trim().equals("0");
        if (remove) {
            if (registered.get(phorex) == c) {
                registered.remove(phorex);
                server.onSipRegistration(u, false);
            }
        } else {
            Conn old = registered.put(phorex, c);
            c.phorex = phorex;
            c.contact = uri(m.get("Contact"));
            if (old != c) {
                server.onSipRegistration(u, true);
            }
        }
        // The Expires value is only echoed back. No timer ever drops the binding, so it lasts
        // until a REGISTER with Expires: 0 arrives or the connection closes. An RFC 3261
        // registrar, by contrast, removes a binding once its expiry time has passed.
        Msg ok = response(m, 200, "OK", null).add("Expires", remove ? "0" : (expires == null ? "3600" : expires.trim()));
        if (m.get("Contact") != null && !remove) {
            ok.add("Contact", m.get("Contact"));
        }
        c.send(ok);
    }

    private void invite(Conn c, Msg m) {
        if (c.phorex == null) {
            c.send(response(m, 403, "Forbidden (not registered)", null));
            return;
        }
        String target = user(m.requestUri());
        if (target.startsWith("*1*")) {
            target = target.substring(3);
        }
        boolean video = m.body().matches("(?s).*m=video [1-9].*");
        Store.Channel channel = server.store.channels.get(target);
        Store.Meeting meeting = server.store.meetings.get(target);
        Store.User callee = server.store.byPhorex(target);
        c.send(response(m, 100, "Trying", null));
        Store.User me = server.store.byPhorex(c.phorex);
        if ((channel != null && !channel.members.contains(me.id)) || (meeting != null && meeting.status == 1 && !meeting.members.contains(c.phorex))) {
            c.send(response(m, 403, "Forbidden (not a member)", null));
        } else if (channel != null || (meeting != null && meeting.status == 1)) {
            Call call = newCall(m, channel != null ? Kind.CHANNEL : Kind.MEETING_IN, c, target, video);
            call.room = target;
            answer(call);
        } else if (callee == null) {
            c.send(response(m, 404, "Not Found", null));
            server.store.recordCall(c.phorex, target, video, System.currentTimeMillis(), 0, System.currentTimeMillis(), "notfound");
        } else if (callee.answering) {
            Call call = newCall(m, Kind.TERMINAL, c, target, video);
            c.send(response(m, 180, "Ringing", call));
            call.pending = timer.schedule(() -> {
                synchronized (server) {
                    if (!call.ended) {
                        answer(call);
                    }
                }
            }, RING_MS, TimeUnit.MILLISECONDS);
        } else if (registered.containsKey(target)) {
            Call call = newCall(m, Kind.RELAY, c, target, video);
            call.b = registered.get(target);
            call.b.send(m);
        } else {
            c.send(response(m, 480, "Temporarily Unavailable", null));
            server.store.recordCall(c.phorex, target, video, System.currentTimeMillis(), 0, System.currentTimeMillis(), "unavailable");
        }
    }

    private Call newCall(Msg m, Kind kind, Conn c, String target, boolean video) {
        Call call = new Call(m.get("Call-ID"), kind);
        call.a = c;
        call.invite = m;
        call.caller = c.phorex;
        call.callee = target;
        call.video = video;
        calls.put(call.id, call);
        return call;
    }

    /** 200 with an SDP answer from the server's side of the call. */
    private void answer(Call call) {
        call.answered = true;
        call.answeredAt = System.currentTimeMillis();
        Msg ok = response(call.invite, 200, "OK", call);
        ok.setBody("application/sdp", sdp(call.video));
        call.a.send(ok);
    }

    private void message(Conn c, Msg m) {
        Conn to = registered.get(user(m.requestUri()));
        if (c.phorex == null || to == null) {
            c.send(response(m, c.phorex == null ? 403 : 404, c.phorex == null ? "Forbidden" : "Not Found", null));
            return;
        }
        Call call = newCall(m, Kind.MESSAGE, c, user(m.requestUri()), false);
        call.b = to;
        to.send(m);
    }

    private void inDialog(Conn c, Call call, Msg m) {
        String method = m.method();
        if (call.kind == Kind.RELAY || call.kind == Kind.MESSAGE) {
            Conn other = c == call.a ? call.b : call.a;
            if (method.equals("ACK") && !call.answered) {
                calls.remove(call.id);
            }
            if (method.equals("BYE") && !call.ended) {
                endRelay(call, "answered");
            }
            other.send(m);
            return;
        }
        switch (method) {
            case "ACK":
                if (call.answered && call.kind != Kind.MEETING_OUT) {
                    joined(call);
                }
                break;
            case "CANCEL":
                c.send(response(m, 200, "OK", call));
                if (!call.answered && !call.ended) {
                    c.send(response(call.invite, 487, "Request Terminated", call));
                    finish(call, "cancelled");
                }
                break;
            case "BYE":
                c.send(response(m, 200, "OK", call));
                finish(call, "answered");
                break;
            case "INVITE":
                Msg ok = response(m, 200, "OK", call);
                ok.setBody("application/sdp", sdp(call.video));
                c.send(ok);
                break;
            default:
                c.send(response(m, 200, "OK", call));
                break;
        }
    }

    // ---------------------------------------------------------------- responses

    private void onResponse(Conn c, Msg r) {
        Call call = calls.get(r.get("Call-ID"));
        if (call == null) {
            return;
        }
        int code = r.code();
        String method = r.method();
        if (call.kind == Kind.RELAY || call.kind == Kind.MESSAGE) {
            Conn other = c == call.a ? call.b : call.a;
            other.send(r);
            if (call.kind == Kind.MESSAGE && code >= 200) {
                calls.remove(call.id);
            } else if (method.equals("INVITE") && code >= 200 && !call.answered && !call.ended) {
                if (code < 300) {
                    call.answered = true;
                    call.answeredAt = System.currentTimeMillis();
                    call.remoteTag = Msg.param(r.get("To"), "tag");
                } else {
                    endRelay(call, code == 486 || code == 603 ? "refused" : code == 487 ? "cancelled" : "failed");
                }
            } else if (method.equals("BYE") && code >= 200) {
                calls.remove(call.id);
            }
            return;
        }
        if (call.kind != Kind.MEETING_OUT || !method.equals("INVITE")) {
            return;
        }
        if (code == 180 || code == 183) {
            server.onMeetingRinging(call.room, call.callee, true);
        } else if (code >= 200) {
            sendAck(call, r);
            if (code < 300 && !call.ended) {
                call.answered = true;
                call.answeredAt = System.currentTimeMillis();
                call.remoteTag = Msg.param(r.get("To"), "tag");
                joined(call);
            } else {
                finish(call, "refused");
            }
        }
    }

    private void sendAck(Call call, Msg r) {
        Msg ack = new Msg("ACK " + call.invite.requestUri() + " SIP/2.0")
                .add("Via", via())
                .add("Max-Forwards", "70")
                .add("From", call.invite.get("From"))
                .add("To", r.get("To"))
                .add("Call-ID", call.id)
                .add("CSeq", call.invite.cseq() + " ACK");
        call.a.send(ack);
    }

    // ---------------------------------------------------------------- the server's own legs

    private void joined(Call call) {
        if (call.joined) {
            return;
        }
        call.joined = true;
        if (call.kind == Kind.CHANNEL) {
            server.onChannelJoin(call.room, call.caller);
        } else if (call.kind == Kind.MEETING_IN || call.kind == Kind.MEETING_OUT) {
            server.onMeetingJoin(call.room, call.kind == Kind.MEETING_IN ? call.caller : call.callee);
        }
    }

    /** Ends a server-side leg and tells the server what it meant (left a channel or meeting, history). */
    private void finish(Call call, String state) {
        calls.remove(call.id);
        if (call.ended) {
            return;
        }
        call.ended = true;
        if (call.pending != null) {
            call.pending.cancel(false);
        }
        long now = System.currentTimeMillis();
        if (call.kind == Kind.TERMINAL) {
            server.store.recordCall(call.caller, call.callee, call.video, call.created, call.answeredAt, now, state);
        } else if (call.kind == Kind.CHANNEL && call.answered) {
            server.onChannelLeave(call.room, call.caller);
        } else if (call.kind == Kind.MEETING_IN && call.answered) {
            server.onMeetingLeave(call.room, call.caller);
        } else if (call.kind == Kind.MEETING_OUT) {
            server.onMeetingRinging(call.room, call.callee, false);
            if (call.answered) {
                server.onMeetingLeave(call.room, call.callee);
            }
        }
    }

    private void endRelay(Call call, String state) {
        call.ended = true;
        server.store.recordCall(call.caller, call.callee, call.video, call.created, call.answeredAt,
                System.currentTimeMillis(), call.answered ? "answered" : state);
    }

    /** The server INVITEs a registered member into a running meeting, from the meeting's number. */
    boolean inviteToMeeting(Store.Meeting meeting, String phorex) {
        Conn c = registered.get(phorex);
        if (c == null) {
            return false;
        }
        for (Call call : calls.values()) {
            if (!call.ended && meeting.num.equals(call.room) && (phorex.equals(call.caller) || phorex.equals(call.callee))) {
                return true;
            }
        }
        Call call = new Call(token() + "@" + host(), Kind.MEETING_OUT);
        call.a = c;
        call.room = meeting.num;
        call.caller = meeting.num;
        call.callee = phorex;
        call.video = meeting.video;
        String target = c.contact != null ? c.contact : "sip:" + phorex + "@" + host();
        call.invite = new Msg("INVITE " + target + " SIP/2.0")
                .add("Via", via())
                .add("Max-Forwards", "70")
                .add("From", "<sip:" + meeting.num + "@" + host() + ">;tag=" + call.localTag)
                .add("To", "<sip:" + phorex + "@" + host() + ">")
                .add("Call-ID", call.id)
                .add("CSeq", call.cseq++ + " INVITE")
                .add("Contact", "<sip:" + meeting.num + "@" + host() + ":" + port() + ";transport=tcp>")
                .add("X-RDS-JOINURL", "sip:" + meeting.num + "@" + host())
                .add("User-Agent", "RdsDispatchServer");
        call.invite.setBody("application/sdp", sdp(meeting.video));
        calls.put(call.id, call);
        c.send(call.invite);
        return true;
    }

    /** Hangs up the server's legs in a channel or meeting: all of them, or only the given number's. */
    void hangUpRoom(String room, String phorex) {
        for (Call call : new ArrayList<>(calls.values())) {
            if (call.ended || !room.equals(call.room)) {
                continue;
            }
            String member = call.kind == Kind.MEETING_OUT ? call.callee : call.caller;
            if (phorex == null || phorex.equals(member)) {
                hangUp(call);
            }
        }
    }

    private void hangUp(Call call) {
        boolean outgoing = call.kind == Kind.MEETING_OUT;
        if (!call.answered) {
            if (outgoing) {
                call.a.send(new Msg("CANCEL " + call.invite.requestUri() + " SIP/2.0")
                        .add("Via", call.invite.get("Via"))
                        .add("From", call.invite.get("From"))
                        .add("To", call.invite.get("To"))
                        .add("Call-ID", call.id)
                        .add("CSeq", call.invite.cseq() + " CANCEL"));
            } else {
                call.a.send(response(call.invite, 480, "Temporarily Unavailable", call));
            }
        } else {
            String contact = outgoing ? call.a.contact : uri(call.invite.get("Contact"));
            String local = outgoing ? call.invite.get("From") : call.invite.get("To") + ";tag=" + call.localTag;
            String remote = outgoing ? call.invite.get("To") + ";tag=" + call.remoteTag : call.invite.get("From");
            call.a.send(new Msg("BYE " + (contact == null ? uri(remote) : contact) + " SIP/2.0")
                    .add("Via", via())
                    .add("Max-Forwards", "70")
                    .add("From", local)
                    .add("To", remote)
                    .add("Call-ID", call.id)
                    .add("CSeq", (outgoing ? ++call.cseq : 1000 + call.cseq++) + " BYE"));
        }
        finish(call, "answered");
    }

    /** A connection went away: its registration and its calls end; the other side of a call gets BYE, CANCEL or 480. */
    private void gone(Conn c) {
        conns.remove(c);
        if (c.phorex != null && registered.get(c.phorex) == c) {
            registered.remove(c.phorex);
            Store.User u = server.store.byPhorex(c.phorex);
            if (u != null) {
                server.onSipRegistration(u, false);
            }
        }
        for (Call call : new ArrayList<>(calls.values())) {
            if (call.a != c && call.b != c) {
                continue;
            }
            calls.remove(call.id);
            if (call.kind != Kind.RELAY && call.kind != Kind.MESSAGE) {
                finish(call, "answered");
                continue;
            }
            if (call.ended || call.kind == Kind.MESSAGE) {
                continue;
            }
            Conn other = call.a == c ? call.b : call.a;
            if (call.answered) {
                boolean toCaller = other == call.a;
                other.send(new Msg("BYE " + uri(call.invite.get(toCaller ? "Contact" : "To")) + " SIP/2.0")
                        .add("Via", via())
                        .add("From", toCaller ? call.invite.get("To") + ";tag=" + call.remoteTag : call.invite.get("From"))
                        .add("To", toCaller ? call.invite.get("From") : call.invite.get("To") + ";tag=" + call.remoteTag)
                        .add("Call-ID", call.id)
                        .add("CSeq", (call.invite.cseq() + 1000) + " BYE"));
            } else if (other == call.b) {
                other.send(new Msg("CANCEL " + call.invite.requestUri() + " SIP/2.0")
                        .add("Via", call.invite.get("Via"))
                        .add("From", call.invite.get("From"))
                        .add("To", call.invite.get("To"))
                        .add("Call-ID", call.id)
                        .add("CSeq", call.invite.cseq() + " CANCEL"));
            } else {
                other.send(response(call.invite, 480, "Temporarily Unavailable", null));
            }
            endRelay(call, "failed");
        }
    }

    // ---------------------------------------------------------------- message building

    private String via() {
        return "SIP/2.0/TCP " + host() + ":" + port() + ";branch=z9hG4bK" + token();
    }

    /** A response to a request; a call's responses carry its To tag and, for 2xx, the server's Contact. */
    private Msg response(Msg req, int code, String phrase, Call call) {
        Msg r = new Msg("SIP/2.0 " + code + " " + phrase);
        for (String v : req.all("Via")) {
            r.add("Via", v);
        }
        String to = req.get("To");
        if (call != null && code > 100 && Msg.param(to, "tag") == null) {
            to = to + ";tag=" + call.localTag;
        }
        r.add("From", req.get("From")).add("To", to).add("Call-ID", req.get("Call-ID")).add("CSeq", req.get("CSeq"));
        if (call != null && code >= 200 && code < 300 && req.method().equals("INVITE")) {
            r.add("Contact", "<sip:" + user(req.requestUri()) + "@" + host() + ":" + port() + ";transport=tcp>");
        }
        return r;
    }

    private String sdp(boolean video) {
        // The answer is built from the video flag alone and never reads the offer's codecs,
        // address or ports. It always lists audio payloads 0 and 8, plus payload 96 when video is
        // set, whereas an RFC 3264 answer carries one media line per offered line, in the offer's
        // order.
        String sdp = "v=0\r\no=rds " + System.currentTimeMillis() + " 1 IN IP4 " + host() + "\r\ns=rds\r\nc=IN IP4 " + host()
                + "\r\nt=0 0\r\nm=audio 9 RTP/AVP 0 8\r\na=sendrecv\r\n";
        return video ? sdp + "m=video 9 RTP/AVP 96\r\na=rtpmap:96 H264/90000\r\na=sendrecv\r\n" : sdp;
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** The user part of a URI or name-addr ("<sip:1001@host>;tag=x" gives "1001"). */
    static String user(String value) {
        String u = uri(value);
        if (u == null) {
            return "";
        }
        int colon = u.indexOf(':');
        if (colon >= 0 && (u.startsWith("sip") || u.startsWith("tel"))) {
            u = u.substring(colon + 1);
        }
        int at = u.indexOf('@');
        return at >= 0 ? u.substring(0, at) : u;
    }

    static String uri(String value) {
        if (value == null) {
            return null;
        }
        int lt = value.indexOf('<');
        if (lt >= 0) {
            return value.substring(lt + 1, value.indexOf('>', lt));
        }
        int semi = value.indexOf(';');
        return (semi < 0 ? value : value.substring(0, semi)).trim();
    }

    static Map<String, String> authParams(String value) {
        Map<String, String> p = new HashMap<>();
        String v = value.trim();
        Matcher mt = AUTH_PARAM.matcher(v.regionMatches(true, 0, "Digest", 0, 6) ? v.substring(6) : v);
        while (mt.find()) {
            p.put(mt.group(1).toLowerCase(), mt.group(3) != null ? mt.group(3) : mt.group(2));
        }
        return p;
    }

    /** The RFC 2617 response the client should have sent (with or without qop=auth). */
    static String digest(Map<String, String> p, String password, String method) {
        String ha1 = md5(p.get("username") + ":" + p.get("realm") + ":" + password);
        String ha2 = md5(method + ":" + p.get("uri"));
        if (p.get("qop") != null) {
            return md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2);
        }
        return md5(ha1 + ":" + p.get("nonce") + ":" + ha2);
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One SIP message: start line, headers, body framed by Content-Length. */
    static final class Msg {
        final String start;
        private final List<String[]> headers = new ArrayList<>();
        private byte[] body = new byte[0];

        Msg(String start) {
            this.start = start;
        }

        Msg add(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        String get(String name) {
            for (String[] h : headers) {
                if (h[0].equalsIgnoreCase(name)) {
                    return h[1];
                }
            }
            return null;
        }

        List<String> all(String name) {
            List<String> l = new ArrayList<>();
            for (String[] h : headers) {
                if (h[0].equalsIgnoreCase(name)) {
                    l.add(h[1]);
                }
            }
            return l;
        }

        void setBody(String type, String text) {
            headers.removeIf(h -> h[0].equalsIgnoreCase("Content-Type"));
            add("Content-Type", type);
            body = text.getBytes(StandardCharsets.UTF_8);
        }

        String body() {
            return new String(body, StandardCharsets.UTF_8);
        }

        boolean isRequest() {
            return !start.startsWith("SIP/2.0");
        }

        String method() {
            return isRequest() ? start.substring(0, start.indexOf(' ')) : get("CSeq").trim().split("\\s+")[1];
        }

        String requestUri() {
            return start.split(" ")[1];
        }

        int code() {
            return Integer.parseInt(start.split(" ")[1]);
        }

        int cseq() {
            return Integer.parseInt(get("CSeq").trim().split("\\s+")[0]);
        }

        static String param(String value, String name) {
            if (value == null) {
                return null;
            }
            for (String p : value.substring(value.lastIndexOf('>') + 1).split(";")) {
                String[] kv = p.trim().split("=", 2);
                if (kv[0].equalsIgnoreCase(name)) {
                    return kv.length > 1 ? kv[1].trim() : "";
                }
            }
            return null;
        }

        byte[] toBytes() {
            StringBuilder sb = new StringBuilder(start).append("\r\n");
            for (String[] h : headers) {
                if (!h[0].equalsIgnoreCase("Content-Length")) {
                    sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
                }
            }
            sb.append("Content-Length: ").append(body.length).append("\r\n\r\n");
            byte[] head = sb.toString().getBytes(StandardCharsets.UTF_8);
            byte[] all = new byte[head.length + body.length];
            System.arraycopy(head, 0, all, 0, head.length);
            System.arraycopy(body, 0, all, head.length, body.length);
            return all;
        }

        /** Reads one message (blank keep-alive lines skipped); null at the end of the stream. */
        static Msg read(InputStream in) throws IOException {
            String line;
            do {
                line = line(in);
                if (line == null) {
                    return null;
                }
            } while (line.isEmpty());
            Msg m = new Msg(line);
            // Header lines are taken one at a time. A folded continuation line, which RFC 3261
            // allows and which starts with a space or tab, is not joined to the header before it.
            // Such a line is read as a header of its own if it holds a colon, and is dropped
            // otherwise.
            while ((line = line(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    m.add(longName(line.substring(0, colon).trim()), line.substring(colon + 1).trim());
                }
            }
            String len = m.get("Content-Length");
            int n = len == null ? 0 : Integer.parseInt(len.trim());
            m.body = in.readNBytes(n);
            if (m.body.length < n) {
                throw new IOException("stream ended inside a body");
            }
            return m;
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) >= 0 && c != '\n') {
                if (c != '\r') {
                    b.write(c);
                }
            }
            return c < 0 && b.size() == 0 ? null : b.toString(StandardCharsets.UTF_8);
        }

        private static String longName(String n) {
            // Only seven compact header names are expanded. RFC 3261 also defines e, k and s
            // (Content-Encoding, Supported, Subject), which this stub keeps as one-letter names,
            // so looking them up by their long names finds nothing.
            switch (n.length() == 1 ? Character.toLowerCase(n.charAt(0)) : ' ') {
                case 'f': return "From";
                case 't': return "To";
                case 'i': return "Call-ID";
                case 'm': return "Contact";
                case 'l': return "Content-Length";
                case 'c': return "Content-Type";
                case 'v': return "Via";
                default: return n;
            }
        }
    }
}
