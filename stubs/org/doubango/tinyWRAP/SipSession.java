// Stand-in for doubango tinyWRAP (not served): base of the stack's sessions (dialog identifiers, request and response building, digest answers).
package org.doubango.tinyWRAP;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipSession {
    private static final AtomicLong ids = new AtomicLong();
    private static final Pattern AUTH_PARAM = Pattern.compile("(\\w+)\\s*=\\s*(\"([^\"]*)\"|[^,\\s]+)");

    final SipStack stack;
    private final long id = ids.incrementAndGet();
    private final Map<String, String> headers = new LinkedHashMap<>();
    String callId = SipStack.token() + "@rds";
    String localTag = SipStack.token();
    String remoteTag;
    String localUri;
    String remoteUri;
    String remoteTarget;
    int cseq;
    private String triedNonce;

    public SipSession(SipStack stack) {
        this.stack = stack;
        this.localUri = stack == null ? null : stack.impu();
    }

    public long getId() {
        return id;
    }

    public boolean setToUri(String uri) {
        if (uri == null || !new SipUri(uri).isValid()) {
            return false;
        }
        remoteUri = SipMessage.uri(uri);
        return true;
    }

    /** Header added to every request of this session. */
    public boolean addHeader(String name, String value) {
        headers.put(name, value);
        return true;
    }

    public boolean removeHeader(String name) {
        return headers.remove(name) != null;
    }

    void onRequest(SipMessage request) {
        send(response(request, 200, "OK"));
    }

    void onResponse(SipMessage response) {
    }

    /** The connection went away (stopped on purpose or lost). */
    void onStackDown(boolean stopping, String phrase) {
    }

    boolean send(SipMessage msg) {
        return stack.send(msg);
    }

    SipMessage request(String method, String requestUri) {
        triedNonce = null;
        SipMessage m = new SipMessage(method + " " + requestUri + " SIP/2.0")
                .add("Via", stack.via())
                .add("Max-Forwards", "70")
                .add("From", "<" + localUri + ">;tag=" + localTag)
                .add("To", "<" + remoteUri + ">" + (remoteTag == null ? "" : ";tag=" + remoteTag))
                .add("Call-ID", callId)
                .add("CSeq", (method.equals("ACK") || method.equals("CANCEL") ? cseq : ++cseq) + " " + method)
                .add("Contact", stack.contact());
        for (Map.Entry<String, String> h : stack.headers().entrySet()) {
            m.add(h.getKey(), h.getValue());
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            m.add(h.getKey(), h.getValue());
        }
        return m;
    }

    SipMessage response(SipMessage request, int code, String phrase) {
        SipMessage m = new SipMessage("SIP/2.0 " + code + " " + phrase);
        for (String via : request.values("Via")) {
            m.add("Via", via);
        }
        String to = request.getSipHeaderValue("To");
        if (SipMessage.param(to, "tag") == null && code > 100) {
            to = to + ";tag=" + localTag;
        }
        m.add("From", request.getSipHeaderValue("From"))
                .add("To", to)
                .add("Call-ID", request.getSipHeaderValue("Call-ID"))
                .add("CSeq", request.getSipHeaderValue("CSeq"));
        if (code >= 200 && code < 300) {
            m.add("Contact", stack.contact());
        }
        return m;
    }

    /**
     * The request sent again after a 401/407, with a new branch, the next CSeq and an RFC 2617
     * digest from the user's password; null when the challenge was already answered with this nonce
     * or is not a digest challenge.
     */
    SipMessage withCredentials(SipMessage sent, SipMessage challenge) {
        boolean proxy = challenge.code() == 407;
        String value = challenge.getSipHeaderValue(proxy ? "Proxy-Authenticate" : "WWW-Authenticate");
        if (value == null || !value.trim().regionMatches(true, 0, "Digest", 0, 6)) {
            return null;
        }
        Map<String, String> p = new HashMap<>();
        Matcher mt = AUTH_PARAM.matcher(value.trim().substring(6));
        while (mt.find()) {
            p.put(mt.group(1).toLowerCase(), mt.group(3) != null ? mt.group(3) : mt.group(2));
        }
        String nonce = p.get("nonce");
        if (nonce == null || (nonce.equals(triedNonce) && !"true".equalsIgnoreCase(p.get("stale")))) {
            return null;
        }
        triedNonce = nonce;
        String method = sent.method();
        String uri = sent.requestUri();
        String realm = p.getOrDefault("realm", "");
        String user = stack.impi();
        String ha1 = md5(user + ":" + realm + ":" + (stack.password() == null ? "" : stack.password()));
        String ha2 = md5(method + ":" + uri);
        String qop = p.get("qop");
        StringBuilder auth = new StringBuilder("Digest username=\"").append(user)
                .append("\", realm=\"").append(realm)
                .append("\", nonce=\"").append(nonce)
                .append("\", uri=\"").append(uri).append("\"");
        // Only an MD5 digest is built, with the nonce count always 00000001; doubango's own
        // challenge handling also answers IMS AKA challenges, which this stub does not.
        if (qop != null && qop.toLowerCase().contains("auth")) {
            String cnonce = SipStack.token();
            auth.append(", response=\"").append(md5(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2))
                    .append("\", algorithm=MD5, qop=auth, nc=00000001, cnonce=\"").append(cnonce).append("\"");
        } else {
            auth.append(", response=\"").append(md5(ha1 + ":" + nonce + ":" + ha2)).append("\", algorithm=MD5");
        }
        if (p.containsKey("opaque")) {
            auth.append(", opaque=\"").append(p.get("opaque")).append("\"");
        }
        SipMessage again = new SipMessage(method + " " + uri + " SIP/2.0").add("Via", stack.via());
        for (String name : new String[]{"Max-Forwards", "From", "To", "Call-ID", "Contact", "Expires"}) {
            String v = sent.getSipHeaderValue(name);
            if (v != null) {
                again.add(name, v);
            }
        }
        again.add("CSeq", (++cseq) + " " + method);
        again.add(proxy ? "Proxy-Authorization" : "Authorization", auth.toString());
        for (Map.Entry<String, String> h : stack.headers().entrySet()) {
            again.add(h.getKey(), h.getValue());
        }
        for (Map.Entry<String, String> h : headers.entrySet()) {
            again.add(h.getKey(), h.getValue());
        }
        if (sent.getContent().length > 0) {
            again.setContent(sent.getSipHeaderValue("Content-Type"), new String(sent.getContent(), StandardCharsets.UTF_8));
        }
        return again;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
