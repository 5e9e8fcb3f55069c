/*
 * Checks the dispatch server on its own over loopback, with no Android host. Each test starts a
 * fresh server and opens WebSocket clients or raw TCP SIP sockets to it. The inner Ws client
 * queues every frame it receives. Its request method sends a command under a random msgid and
 * waits for the reply carrying it, while next can also wait for a pushed frame by cmd. Sip writes
 * SIP requests by hand, counting CSeq per socket, and answers the digest challenge with
 * SipServer's own parsing and hashing helpers. HTTP cases use HttpURLConnection on the server's
 * HTTP port.
 */
package dispatchserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.utils.NgnDesUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The server's rules the client's jobs rest on, over loopback as the client speaks them. */
public class DispatchServerTest {
    /**
     * A new server per test, so a changed password or a held floor never carries over into another
     * test.
     */
    private DispatchServer server;

    @Before
    public void setUp() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A WebSocket client that keeps every frame it gets. */
    private final class Ws extends WebSocketClient {
        /**
         * Filled on the socket's thread by onMessage and drained by next; a frame that next skips
         * is removed and cannot be read again.
         */
        final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();

        Ws() throws Exception {
            super(new URI("ws://127.0.0.1:" + server.wsPort + "/ws"));
            // Connects in the constructor; no connection within 5 s fails the test right here.
            assertTrue(connectBlocking(5, TimeUnit.SECONDS));
        }

        @Override
        public void onOpen(ServerHandshake h) {
        }

        @Override
        public void onMessage(String m) {
            // Parsed once on arrival, so next can compare the cmd and msgid fields directly.
            frames.add(JSON.parseObject(m));
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
        }

        @Override
        public void onError(Exception e) {
        }

        JSONObject request(String cmd, String data) throws InterruptedException {
            // A UUID without dashes gives 32 hex digits, so each reply can be told apart by its
            // msgid.
            String id = UUID.randomUUID().toString().replace("-", "");
            // data is pasted in raw, so callers pass members that are already quoted JSON, such as
            // "account":"u1001".
            send("{\t\"cmd\":\"" + cmd + "\",\t\"msgid\":\"" + id + "\",\t\"data\":{" + data + "}}");
            return next(null, id);
        }

        /** The next frame with this cmd (a push) or msgid (a reply); null after 3 s. */
        JSONObject next(String cmd, String msgid) throws InterruptedException {
            // Each poll waits up to 3 s, so the limit applies per frame: a steady stream of frames
            // that do not match keeps the loop going.
            for (JSONObject f; (f = frames.poll(3, TimeUnit.SECONDS)) != null; ) {
                // cmd wins when given; with cmd null, msgid must not be null.
                if (cmd != null ? cmd.equals(f.getString("cmd")) : msgid.equals(f.getString("msgid"))) {
                    return f;
                }
            }
            return null;
        }
    }

    private static String secret(String password) {
        // Wraps the password in a JSON object with a fixed randomFlag and encodes it with the
        // client's NgnDesUtil, the form both secure_login and secure_useredit take.
        return NgnDesUtil.encode("{\"password\":\"" + password + "\",\"randomFlag\":\"20250101120000\"}");
    }

    private Ws login(String account, String password) throws Exception {
        Ws ws = new Ws();
        JSONObject r = ws.request("secure_login", "\"account\":\"" + account + "\",\t\"password\":\"" + secret(password) + "\"");
        // On the WebSocket, res_code "0" means success, where the plugin's own callback uses code
        // "1".
        assertEquals("0", r.getString("res_code"));
        return ws;
    }

    @Test
    public void secureLoginChecksTheDecryptedPasswordAndSecureUsereditChangesIt() throws Exception {
        Ws ws = new Ws();
        JSONObject bad = ws.request("secure_login", "\"account\":\"u1001\",\"password\":\"" + secret("nope") + "\"");
        assertEquals("1", bad.getString("res_code"));
        assertEquals("wrong password", bad.getString("res_msg"));

        // The refused login left the socket usable: the next request on it succeeds.
        JSONObject ok = ws.request("secure_login", "\"account\":\"u1001\",\"password\":\"" + secret("pw1001") + "\"");
        assertEquals("0", ok.getString("res_code"));
        assertEquals("1001", ok.getJSONObject("data").getJSONObject("userinfo").getString("phorex"));
        assertEquals(2, ok.getJSONObject("data").getJSONObject("userinfo").getIntValue("scope"));
        // config reports the SIP port the server really bound.
        assertEquals(String.valueOf(server.sipPort), ws.request("config", "").getJSONObject("data").getString("sip_port"));

        // secure_useredit takes the new password, encoded the same way, in the field passwd.
        assertEquals("0", ws.request("secure_useredit", "\"passwd\":\"" + secret("fresh") + "\"").getString("res_code"));
        Ws again = login("u1001", "fresh");
        // Logging in as u1001 on a second socket pushes logout, with user id 101, to the first
        // one.
        assertEquals("101", ws.next("logout", null).getJSONObject("data").getString("id"));
        again.close();
    }

    @Test
    public void floorGoesToTheFirstAskerUntilReleased() throws Exception {
        Ws a = login("u1001", "pw1001"), b = login("u1002", "pw1002");
        assertEquals(2, a.request("channel_in", "\"channel_id\":\"9001\"").getJSONObject("data").getIntValue("in_user_num"));
        // in_user_num grows from 2 to 3 as the second account joins channel 9001.
        assertEquals(3, b.request("channel_in", "\"channel_id\":\"9001\"").getJSONObject("data").getIntValue("in_user_num"));

        // Sent without request because the grant comes to every member as a push with cmd
        // channel_get, which next matches by cmd.
        a.send("{\"cmd\":\"channel_get\",\"msgid\":\"1\",\"data\":{\"channel_id\":\"9001\"}}");
        assertEquals("u1001", a.next("channel_get", null).getJSONObject("data").getString("account"));
        assertEquals("u1001", b.next("channel_get", null).getJSONObject("data").getString("account"));

        b.send("{\"cmd\":\"channel_get\",\"msgid\":\"2\",\"data\":{\"channel_id\":\"9001\"}}");
        // A second asker while the floor is held is answered with the holder, still u1001.
        assertEquals("u1001", b.next("channel_get", null).getJSONObject("data").getString("account"));
        b.send("{\"cmd\":\"channel_release\",\"msgid\":\"3\",\"data\":{\"channel_id\":\"9001\"}}");
        // b's release leaves u1001 holding, which the first entry of chnnel_history shows.
        assertEquals("u1001", b.request("chnnel_history", "\"channel_type\":\"\",\"channel_id\":\"9001\"").getJSONArray("data").getJSONObject(0).getString("account"));

        a.send("{\"cmd\":\"channel_release\",\"msgid\":\"4\",\"data\":{\"channel_id\":\"9001\"}}");
        // Only the holder's release frees it; the push names u1001 as channel_holder.
        assertEquals("u1001", b.next("channel_release", null).getJSONObject("data").getJSONObject("channel_holder").getString("account"));
        b.send("{\"cmd\":\"channel_get\",\"msgid\":\"5\",\"data\":{\"channel_id\":\"9001\"}}");
        // With the floor free, b's ask is granted, and a sees it through the channel_get push.
        assertEquals("u1002", a.next("channel_get", null).getJSONObject("data").getString("account"));
    }

    @Test
    public void textMessageIsStoredAndPushedToTheReceiver() throws Exception {
        Ws a = login("u1001", "pw1001"), b = login("u1002", "pw1002");
        JSONObject sent = a.request("im_msg", "\"sender\":\"101\",\"receiver\":\"102\",\"content_type\":\"0\",\"is_group\":\"0\",\"duration\":\"0\",\"content\":\"hello\"");
        // The reply nests the stored message one level down, under data.data.
        String id = sent.getJSONObject("data").getJSONObject("data").getString("messageId");
        JSONObject pushed = b.next("im_msg", null).getJSONObject("data");
        assertEquals(id, pushed.getString("messageId"));
        assertEquals("101", pushed.getString("sender"));
        // latestTime is the literal string "null", and the newest entry for receiver 102 holds the
        // text just sent.
        assertEquals("hello", b.request("im_newest_contacts", "\"receiverId\":\"102\",\"isGroup\":\"0\",\"latestTime\":\"null\",\"number\":\"100\"")
                .getJSONArray("data").getJSONObject(0).getString("content"));
    }

    /** Raw SIP over TCP, as the tinyWRAP stand-in sends it. */
    private static final class Sip implements AutoCloseable {
        final Socket s;
        final OutputStream out;
        final InputStream in;
        /**
         * Incremented before each request, so the first one goes out with CSeq 1; each socket
         * keeps its own count.
         */
        int cseq;

        Sip(int port) throws Exception {
            s = new Socket("127.0.0.1", port);
            // A 5 s read timeout makes a missing response fail the test instead of blocking it.
            s.setSoTimeout(5000);
            out = s.getOutputStream();
            in = s.getInputStream();
        }

        SipServer.Msg send(String method, String uri, String user, String callId, String extra, String body) throws Exception {
            // The branch joins call id and cseq, so each request's Via differs; To is the caller's
            // own URI for REGISTER and the request URI otherwise; Content-Length counts chars, so
            // bodies must be ASCII.
            String m = method + " " + uri + " SIP/2.0\r\nVia: SIP/2.0/TCP 127.0.0.1:5;branch=z9hG4bK" + callId + cseq
                    + "\r\nFrom: <sip:" + user + "@127.0.0.1>;tag=t" + user
                    + "\r\nTo: <" + (method.equals("REGISTER") ? "sip:" + user + "@127.0.0.1" : uri) + ">\r\nCall-ID: " + callId
                    + "\r\nCSeq: " + (++cseq) + " " + method + "\r\nContact: <sip:" + user + "@127.0.0.1:5;transport=tcp>\r\n" + extra
                    + (body.isEmpty() ? "" : "Content-Type: application/sdp\r\n") + "Content-Length: " + body.length() + "\r\n\r\n" + body;
            out.write(m.getBytes(StandardCharsets.UTF_8));
            // Reads one response only; further responses to the same request, such as 180 then
            // 200, are read by the caller from in.
            return SipServer.Msg.read(in);
        }

        /** REGISTER, then again with the digest answer to the 401. */
        SipServer.Msg register(String phorex, String password) throws Exception {
            // Both REGISTERs share the call id "reg" plus the number, so the second answers the
            // first one's challenge.
            SipServer.Msg challenge = send("REGISTER", "sip:127.0.0.1", phorex, "reg" + phorex, "Expires: 3600\r\n", "");
            assertEquals(401, challenge.code());
            Map<String, String> p = SipServer.authParams(challenge.get("WWW-Authenticate"));
            p.put("username", phorex);
            p.put("uri", "sip:127.0.0.1");
            // The digest is built from the challenge's realm and nonce plus the username and uri
            // put in just above.
            String response = SipServer.digest(p, password, "REGISTER");
            String auth = "Authorization: Digest username=\"" + phorex + "\", realm=\"" + p.get("realm") + "\", nonce=\"" + p.get("nonce")
                    + "\", uri=\"sip:127.0.0.1\", response=\"" + response + "\", algorithm=MD5\r\n";
            return send("REGISTER", "sip:127.0.0.1", phorex, "reg" + phorex, "Expires: 3600\r\n" + auth, "");
        }

        @Override
        public void close() throws Exception {
            s.close();
        }
    }

    @Test
    public void registerNeedsTheDigestOfTheUsersPassword() throws Exception {
        try (Sip wrong = new Sip(server.sipPort); Sip right = new Sip(server.sipPort)) {
            // The wrong password gets 403 on its own socket.
            assertEquals(403, wrong.register("1001", "bad").code());
            assertEquals(200, right.register("1001", "pw1001").code());
            // An unknown number such as 9999 gets 403 even with a valid password, on an already
            // registered socket.
            assertEquals(403, right.register("9999", "pw1001").code());
        }
    }

    @Test
    public void answeringTerminalRingsThenAnswersAndUnknownNumbersGet404() throws Exception {
        try (Sip sip = new Sip(server.sipPort)) {
            assertEquals(200, sip.register("1001", "pw1001").code());
            assertEquals(100, sip.send("INVITE", "sip:7777@127.0.0.1", "1001", "c1", "", "v=0\r\n").code());
            // An INVITE to the unknown 7777 gets 100 first and then 404 as a second response on
            // the same socket.
            assertEquals(404, SipServer.Msg.read(sip.in).code());
            assertEquals(100, sip.send("INVITE", "sip:1004@127.0.0.1", "1001", "c2", "", "v=0\r\nm=audio 9 RTP/AVP 0\r\n").code());
            assertEquals(180, SipServer.Msg.read(sip.in).code());
            // 1004 rings with 180, then answers with 200 carrying an SDP that has an audio line.
            SipServer.Msg ok = SipServer.Msg.read(sip.in);
            assertEquals(200, ok.code());
            assertTrue(ok.body().contains("m=audio"));
        }
    }

    private JSONObject http(String path, String contentType, byte[] body) throws Exception {
        // With no body the request is a GET; setDoOutput makes it a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.httpPort + path).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            c.getOutputStream().write(body);
        }
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void licenceListRefusesAndUploadIsServedAtDataSrc() throws Exception {
        // Paths begin with a double slash, as the client writes them.
        JSONObject licence = http("//dm/dispatch/license/list", null, null);
        // The licence list answers with a non-zero res_code and a video meeting allowance of 0.
        assertTrue(!"0".equals(licence.getString("res_code")) && licence.getJSONObject("data").getJSONObject("videoMeetInfo").getIntValue("allValue") == 0);

        // A minimal multipart body, boundary b1, with one file field named file.
        String part = "--b1\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nhello file\r\n--b1--\r\n";
        String src = http("//dispatch/layuiIm/uploadFile", "multipart/form-data; boundary=b1", part.getBytes(StandardCharsets.UTF_8))
                .getJSONObject("data").getString("src");
        // The src URL in the reply serves back exactly the uploaded bytes.
        assertEquals("hello file", new String(new URL(src).openStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void meetonInvitesRegisteredMembersFromTheMeetingNumber() throws Exception {
        try (Sip sip = new Sip(server.sipPort)) {
            assertEquals(200, sip.register("1002", "pw1002").code());
            // meeton for meeting 8001 answers error_code 0, and the server then sends INVITE to
            // registered member 1002.
            assertEquals(0, http("//cti/cpi?cmd=meeton&meetnum=8001&video=false", null, null).getIntValue("error_code"));
            SipServer.Msg invite = SipServer.Msg.read(sip.in);
            assertEquals("INVITE", invite.method());
            // The INVITE comes from the meeting number and carries an X-RDS-JOINURL header.
            assertEquals("8001", SipServer.user(invite.get("From")));
            assertNotNull(invite.get("X-RDS-JOINURL"));
        }
    }
}
