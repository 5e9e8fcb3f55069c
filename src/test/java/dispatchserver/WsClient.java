/*
 * Gives other tests a second user that is already logged in. The constructor connects within 5 s
 * and sends secure_login with the password encoded by NgnDesUtil. It throws IllegalStateException
 * if either step fails. onMessage queues every frame, and request and next then match replies by
 * msgid or pushes by cmd.
 */
package dispatchserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.utils.NgnDesUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second client for tests: a plain WebSocket connection logged in to the server, keeping every frame it gets. */
public final class WsClient extends WebSocketClient {
    /**
     * Frames that next skips are consumed, so a wait for one cmd drops any frames of other kinds
     * that arrived before it.
     */
    private final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<>();

    public WsClient(DispatchServer server, String account, String password) throws Exception {
        super(new URI("ws://127.0.0.1:" + server.wsPort + "/ws"));
        if (!connectBlocking(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("no connection");
        }
        // The same encoding of password plus fixed randomFlag that secure_login checks.
        String secret = NgnDesUtil.encode("{\"password\":\"" + password + "\",\"randomFlag\":\"20250101120000\"}");
        if (!"0".equals(request("secure_login", "\"account\":\"" + account + "\",\"password\":\"" + secret + "\"").getString("res_code"))) {
            throw new IllegalStateException("login refused");
        }
    }

    public JSONObject request(String cmd, String data) throws InterruptedException {
        String id = UUID.randomUUID().toString().replace("-", "");
        send("{\"cmd\":\"" + cmd + "\",\"msgid\":\"" + id + "\",\"data\":{" + data + "}}");
        return next(null, id);
    }

    /** The next frame with this cmd (a push) or msgid (a reply); null after 5 s. */
    public JSONObject next(String cmd, String msgid) throws InterruptedException {
        // The 5 s limit applies to each poll, not to the whole wait.
        for (JSONObject f; (f = frames.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (cmd != null ? cmd.equals(f.getString("cmd")) : msgid.equals(f.getString("msgid"))) {
                return f;
            }
        }
        return null;
    }

    @Override
    public void onMessage(String m) {
        frames.add(JSON.parseObject(m));
    }

    @Override
    public void onOpen(ServerHandshake h) {
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
    }

    @Override
    public void onError(Exception e) {
    }
}
