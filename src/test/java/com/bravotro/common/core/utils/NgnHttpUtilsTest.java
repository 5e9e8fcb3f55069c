/*
 * Starts a loopback HttpServer before each test and points ApiConstants' base URL at it, so
 * requests from RdsContext's HTTP client service reach handle. handle records the method, path,
 * raw query, content type and body into fields, then answers 200 with replyBytes if set, otherwise
 * with the UTF-8 bytes of reply. Each test sets the reply first, calls one client method and then
 * asserts on the recorded request and on the method's result. The callback gathers the progress
 * strings reported during the upload and download tests, and the server is stopped after each
 * test.
 */
package com.bravotro.common.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.ApiConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP requests of NgnHttpClientService against a dispatch server played on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class NgnHttpUtilsTest {

    /**
     * Gives each test a fresh directory for the upload source and the download target, deleted
     * after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private String method;
    private String path;
    /**
     * Raw, still percent-encoded, and null when the request has no query string.
     */
    private String query;
    private String contentType;
    private byte[] body;
    /**
     * Used whenever a test leaves replyBytes null; tests that check a result overwrite it with the
     * JSON the client expects.
     */
    private String reply = "{}";
    /**
     * Only the download test sets this, and when set it takes priority over reply.
     */
    private byte[] replyBytes;
    /**
     * Every string passed to onProcess, in order; the upload and download tests check only the
     * last one.
     */
    private final List<String> progress = new ArrayList<>();

    /**
     * onSuccess is ignored because the tests check the returned values directly.
     */
    private final NgnCallbackFunc<Object> callback = new NgnCallbackFunc<Object>() {
        @Override
        public void onSuccess(Object o, Object[]... params) {
        }

        @Override
        public void onProcess(String result) {
            progress.add(result);
        }
    };

    @Before
    public void setUp() throws IOException {
        // Port 0 has the system pick a free port, and backlog 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        // The chosen port is read back from the bound address, so the base URL always matches this
        // test's server.
        ApiConstants.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        // The text before the first "?" is the path; without a query, the split returns the whole
        // URI as element 0.
        path = exchange.getRequestURI().toString().split("\\?")[0];
        query = exchange.getRequestURI().getRawQuery();
        contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        // The whole request body is read before replying, so body is complete when the client call
        // returns.
        body = readAll(exchange.getRequestBody());
        byte[] out = replyBytes != null ? replyBytes : reply.getBytes(StandardCharsets.UTF_8);
        // The exact byte count is sent as the length; the default reply "{}" gives 2, so the
        // length is never 0, which HttpServer would treat as chunked.
        exchange.sendResponseHeaders(200, out.length);
        // Closing the response stream completes the exchange so the client's read can finish.
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    @Test
    public void meetingLayoutIsAskedWithAQueryString() throws Exception {
        reply = "{\"error_code\":0}";
        // The client is expected to report success for the reply {"error_code":0}.
        assertTrue(RdsContext.getHttpClientService().setVideoLayout("8001", "2x2"));
        assertEquals("GET", method);
        assertEquals("/cti/cpi", path);
        // The query is decoded before matching, and contains() leaves the parameter order free.
        String decoded = URLDecoder.decode(query, "UTF-8");
        assertTrue(decoded, decoded.contains("cmd=meetlayout") && decoded.contains("meetnum=8001") && decoded.contains("layout=2x2"));
    }

    @Test
    public void pullStreamIsPostedAsAForm() throws Exception {
        // This endpoint's success reply uses "code":1, unlike the uploadFile reply, which uses
        // "code":0.
        reply = "{\"code\":1}";
        assertTrue(RdsContext.getHttpClientService().pullStreamInMeeting("8001", "rtmp://127.0.0.1/live/s1"));
        assertEquals("POST", method);
        assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
        // Decoding the form makes the "://" and "/" of the stream URL compare literally.
        String form = URLDecoder.decode(new String(body, StandardCharsets.UTF_8), "UTF-8");
        assertTrue(form, form.contains("meetNumber=8001") && form.contains("streamURL=rtmp://127.0.0.1/live/s1"));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void chatFileIsUploadedAsMultipartAndItsAddressReturned() throws Exception {
        File file = folder.newFile("photo.png");
        // Known contents, so the multipart body can be searched for them.
        Files.write(file.toPath(), "picture-bytes".getBytes(StandardCharsets.UTF_8));
        reply = "{\"code\":0,\"data\":{\"src\":\"http://127.0.0.1/files/photo.png\"}}";

        // The raw cast passes the Object-typed callback, which is why the test suppresses
        // unchecked and rawtypes warnings.
        String src = RdsContext.getHttpClientService().uploadFile(file.getAbsolutePath(), "png", (NgnCallbackFunc) callback);

        // The result is the data.src value from the JSON reply.
        assertEquals("http://127.0.0.1/files/photo.png", src);
        // The path is matched exactly, including its leading double slash, so any change to how
        // the client joins the base URL and the endpoint shows up here.
        assertEquals("//dispatch/layuiIm/uploadFile", path);
        assertTrue(contentType.startsWith("multipart/form-data"));
        String sent = new String(body, StandardCharsets.UTF_8);
        // The file part must be named "file" and keep the file's own name; a separate "type" part
        // carries the extension given to uploadFile.
        assertTrue(sent.contains("name=\"file\"; filename=\"photo.png\"") && sent.contains("picture-bytes"));
        assertTrue(sent.contains("name=\"type\"") && sent.contains("png"));
        assertEquals("100", progress.get(progress.size() - 1));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void messageFileIsDownloadedIntoTheFolder() throws Exception {
        // 20000 bytes, where (byte) i wraps every 256; for example i = 200 gives -56. This varies
        // the content by position, so a truncated or reordered file fails the comparison.
        replyBytes = new byte[20000];
        for (int i = 0; i < replyBytes.length; i++) {
            replyBytes[i] = (byte) i;
        }
        File dir = folder.newFolder("File");
        // The full URL is given here rather than built from the base URL, and its last segment,
        // voice.amr, is the name the saved file is expected to have.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/voice.amr";

        File file = RdsContext.getHttpClientService().downloadFile(url, dir.getAbsolutePath(), (NgnCallbackFunc) callback);

        // File.equals compares paths, so the file must be saved directly in dir under the URL's
        // name.
        assertEquals(new File(dir, "voice.amr"), file);
        assertTrue(java.util.Arrays.equals(replyBytes, Files.readAllBytes(file.toPath())));
        assertEquals("100", progress.get(progress.size() - 1));
    }

    /**
     * Copies the stream in chunks of up to 4096 bytes until read returns -1, then returns all
     * bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
