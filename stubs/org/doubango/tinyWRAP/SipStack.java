// Stand-in for doubango tinyWRAP (not served): a SIP user agent that speaks RFC 3261 text over one TCP connection to its proxy; no media.
package org.doubango.tinyWRAP;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * All signalling of a stack runs on one thread (its loop): requests made through the API, messages
 * read from the connection and timers are queued there, and the callback is raised from it.
 */
public class SipStack {
    private final SipCallback callback;
    private final String realm;
    private final String impi;
    private final String impu;
    private String password;
    private String proxyHost;
    private int proxyPort;
    private final Map<String, String> headers = new LinkedHashMap<>();
    final Map<String, SipSession> dialogs = new ConcurrentHashMap<>();
    private volatile ScheduledExecutorService loop;
    private Socket socket;
    private OutputStream out;

    public SipStack(SipCallback callback, String realmUri, String impiUri, String impuUri) {
        this.callback = callback;
        this.realm = realmUri;
        this.impi = impiUri;
        this.impu = impuUri;
    }

    public boolean setPassword(String password) {
        this.password = password;
        return true;
    }

    /** Only TCP is spoken; the transport and IP version asked for are not used. */
    public boolean setProxyCSCF(String host, int port, String transport, String ipVersion) {
        if (host == null || port <= 0) {
            return false;
        }
        this.proxyHost = host;
        this.proxyPort = port;
        return true;
    }

    /** Header added to every request the stack sends from now on. */
    public boolean addHeader(String name, String value) {
        synchronized (headers) {
            headers.put(name, value);
        }
        return true;
    }

    public boolean removeHeader(String name) {
        synchronized (headers) {
            return headers.remove(name) != null;
        }
    }

    /** ENUM (RFC 6116) needs a DNS NAPTR resolver, which this stand-in does not have: no result. */
    public String dnsENUM(String service, String e164num, String domain) {
        return null;
    }

    /** Connects to the proxy (on the loop); STARTED or FAILED_TO_START follows. */
    public synchronized boolean start() {
        if (loop != null) {
            return true;
        }
        // Without setProxyCSCF this stub cannot start, as it has no DNS discovery of the proxy;
        // the library's stack can find one when setDnsDiscovery is turned on.
        if (proxyHost == null) {
            return false;
        }
        ScheduledThreadPoolExecutor l = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "sip-stack-" + impi);
            t.setDaemon(true);
            return t;
        });
        // timers (registration refresh) die with the stack
        l.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
        loop = l;
        loop.execute(this::connect);
        return true;
    }

    /** Ends the calls in progress (BYE), closes the connection and raises STOPPED. */
    public synchronized boolean stop() {
        final ScheduledExecutorService l = loop;
        if (l == null) {
            return false;
        }
        loop = null;
        l.execute(() -> {
            for (SipSession s : new ArrayList<>(dialogs.values())) {
                s.onStackDown(true, "Stack stopped");
            }
            close();
            raise(new StackEvent(StackEvent.Type.STOPPED, "Stack stopped"));
        });
        l.shutdown();
        if (!Thread.currentThread().getName().startsWith("sip-stack-")) {
            try {
                l.awaitTermination(3, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return true;
    }

    private void connect() {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(proxyHost, proxyPort), 5000);
            s.setTcpNoDelay(true);
            socket = s;
            out = s.getOutputStream();
            Thread reader = new Thread(() -> readLoop(s), "sip-reader-" + impi);
            reader.setDaemon(true);
            reader.start();
            raise(new StackEvent(StackEvent.Type.STARTED, "Connected to " + proxyHost + ":" + proxyPort));
        } catch (IOException e) {
            raise(new StackEvent(StackEvent.Type.FAILED_TO_START, e.toString()));
        }
    }

    private void readLoop(Socket s) {
        try {
            InputStream in = s.getInputStream();
            SipMessage msg;
            while ((msg = SipMessage.read(in)) != null) {
                final SipMessage m = msg;
                post(() -> dispatch(m));
            }
        } catch (IOException | RuntimeException e) {
            // the connection is gone; handled below
        }
        post(() -> {
            if (socket == s) {
                lost();
            }
        });
    }

    private void lost() {
        for (SipSession s : new ArrayList<>(dialogs.values())) {
            s.onStackDown(false, "Connection to the proxy lost");
        }
        close();
        synchronized (this) {
            if (loop != null) {
                loop.shutdown();
                loop = null;
            }
        }
        raise(new StackEvent(StackEvent.Type.DISCONNECTED, "Connection to the proxy lost"));
    }

    private void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
        out = null;
    }

    private void dispatch(SipMessage msg) {
        SipSession session = dialogs.get(String.valueOf(msg.getSipHeaderValue("Call-ID")));
        if (!msg.isRequest()) {
            if (session != null) {
                session.onResponse(msg);
            }
        } else if (session != null) {
            session.onRequest(msg);
        } else if (msg.method().equals("INVITE")) {
            new CallSession(this, msg).onIncoming();
        } else if (msg.method().equals("MESSAGE")) {
            raise(new MessagingEvent("Incoming MESSAGE", new MessagingSession(this, msg), msg));
        } else if (msg.method().equals("OPTIONS")) {
            send(new SipSession(this).response(msg, 200, "OK"));
        } else if (msg.method().equals("BYE") || msg.method().equals("CANCEL")) {
            send(new SipSession(this).response(msg, 481, "Call/Transaction Does Not Exist"));
        } else if (!msg.method().equals("ACK")) {
            send(new SipSession(this).response(msg, 405, "Method Not Allowed"));
        }
    }

    /** False when the stack is not running (nothing is queued then). */
    boolean post(Runnable r) {
        ScheduledExecutorService l = loop;
        if (l == null || l.isShutdown()) {
            return false;
        }
        l.execute(r);
        return true;
    }

    void schedule(Runnable r, long seconds) {
        ScheduledExecutorService l = loop;
        if (l != null && !l.isShutdown()) {
            l.schedule(r, seconds, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    boolean send(SipMessage msg) {
        if (out == null) {
            return false;
        }
        try {
            out.write(msg.toBytes());
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    void raise(SipEvent e) {
        if (callback == null) {
            return;
        }
        if (e instanceof StackEvent) {
            callback.OnStackEvent((StackEvent) e);
        } else if (e instanceof RegistrationEvent) {
            callback.OnRegistrationEvent((RegistrationEvent) e);
        } else if (e instanceof InviteEvent) {
            callback.OnInviteEvent((InviteEvent) e);
        } else if (e instanceof MessagingEvent) {
            callback.OnMessagingEvent((MessagingEvent) e);
        }
    }

    Map<String, String> headers() {
        synchronized (headers) {
            return new LinkedHashMap<>(headers);
        }
    }

    String impi() {
        return impi;
    }

    String impu() {
        return impu;
    }

    String password() {
        return password;
    }

    /** "sip:" and the domain of the realm: where REGISTER goes. */
    String registrarUri() {
        String r = realm.startsWith("sip:") ? realm.substring(4) : realm;
        return "sip:" + r;
    }

    String localHost() {
        Socket s = socket;
        return s == null ? "127.0.0.1" : s.getLocalAddress().getHostAddress();
    }

    int localPort() {
        Socket s = socket;
        return s == null ? 0 : s.getLocalPort();
    }

    String contact() {
        return "<sip:" + new SipUri(impu).getUserName() + "@" + localHost() + ":" + localPort() + ";transport=tcp>";
    }

    String via() {
        return "SIP/2.0/TCP " + localHost() + ":" + localPort() + ";branch=z9hG4bK" + token() + ";rport";
    }

    /** SDP offer or answer: media lines only say which media the call has; no media flows (port 9, discard). */
    String sdp(twrap_media_type_t media, String direction) {
        String ip = localHost();
        StringBuilder sb = new StringBuilder()
                .append("v=0\r\n")
                .append("o=- ").append(System.currentTimeMillis()).append(" 1 IN IP4 ").append(ip).append("\r\n")
                .append("s=-\r\n")
                .append("c=IN IP4 ").append(ip).append("\r\n")
                .append("t=0 0\r\n")
                .append("m=audio 9 RTP/AVP 0 8\r\n")
                .append("a=").append(direction).append("\r\n");
        if (media != twrap_media_type_t.twrap_media_audio) {
            sb.append("m=video 9 RTP/AVP 96\r\n")
                    .append("a=rtpmap:96 H264/90000\r\n")
                    .append("a=").append(direction).append("\r\n");
        }
        return sb.toString();
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }
}
