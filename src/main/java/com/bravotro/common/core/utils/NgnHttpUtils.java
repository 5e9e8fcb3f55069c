package com.bravotro.common.core.utils;

import com.alibaba.fastjson.JSON;
import com.bravotro.common.core.integration.ApiConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Blocking HTTP calls, made from background tasks. A request that cannot be sent, or that the
 * server answers with an error status, gives null.
 */
public final class NgnHttpUtils {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static volatile OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    private NgnHttpUtils() {
    }

    /**
     * GET with the params as the query string; a null value is sent empty.
     */
    public static String doGet(String url, Map<String, Object> params) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        return execute(new Request.Builder().url(builder.build()).get().build());
    }

    /**
     * POST with the params as a url-encoded form.
     */
    public static String doPost(String url, Map<String, Object> params) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                form.add(entry.getKey(), valueOf(entry.getValue()));
            }
        }
        return execute(new Request.Builder().url(httpUrl).post(form.build()).build());
    }

    /**
     * POST with the params as a JSON object body.
     */
    public static String doPostWithJson(String url, Map<String, Object> params) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        RequestBody body = RequestBody.create(JSON_TYPE, params == null ? "{}" : JSON.toJSONString(params));
        return execute(new Request.Builder().url(httpUrl).post(body).build());
    }

    /**
     * True when a request gave a body (the helpers give null for a failed request).
     */
    public static boolean isSuccess(String result) {
        return result != null && result.trim().length() > 0;
    }

    /**
     * Multipart upload of the file at filePath as the part "file"; fileName (the kind of file:
     * "png", "audio", "video", "file") goes along as the field "type". Progress in whole percent
     * goes to callback.onProcess. Gives the server's reply, or null.
     */
    public static String uploadRequest(String url, String fileName, String filePath, final NgnCallbackFunc<Void> callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null || filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody fileBody = RequestBody.create(MediaType.parse(mime == null ? "application/octet-stream" : mime), file);
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), new ProgressBody(fileBody, callback));
        if (fileName != null) {
            multipart.addFormDataPart("type", fileName);
        }
        return execute(new Request.Builder().url(httpUrl).post(multipart.build()).build());
    }

    /**
     * Downloads url to the file fileName, or into the folder fileName (keeping the name the url
     * ends with) when that is a folder, or names none yet and has no extension (the message
     * service passes its download folder, the version service the apk file). Progress in whole
     * percent goes to callback.onProcess. Gives the file, or null when the download failed.
     */
    public static File downloadRequest(String url, String fileName, NgnCallbackFunc<File> callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null || fileName == null) {
            return null;
        }
        File target = new File(fileName);
        if (target.isDirectory() || (!target.exists() && target.getName().indexOf('.') < 0)) {
            String name = httpUrl.pathSegments().isEmpty() ? "" : httpUrl.pathSegments().get(httpUrl.pathSegments().size() - 1);
            target = new File(target, name.length() == 0 ? "download_" + System.currentTimeMillis() : name);
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        Request request = new Request.Builder().url(httpUrl).get().build();
        InputStream in = null;
        OutputStream out = null;
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            long total = body.contentLength();
            in = body.byteStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                if (callback != null && total > 0) {
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        callback.onProcess(String.valueOf(percent));
                    }
                }
            }
            out.flush();
            return target;
        } catch (IOException e) {
            target.delete();
            return null;
        } finally {
            NgnFileUtil.closeQuietly(in);
            NgnFileUtil.closeQuietly(out);
        }
    }

    /**
     * A stored file path as a full url on the HTTP server; a full url is kept.
     */
    public static String getHttpUtl(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        String base = ApiConstants.getBaseUrl();
        if (base == null) {
            return path;
        }
        if (base.endsWith("/") && path.startsWith("/")) {
            return base + path.substring(1);
        }
        if (!base.endsWith("/") && !path.startsWith("/")) {
            return base + "/" + path;
        }
        return base + path;
    }

    /**
     * From now on HTTPS requests trust the server certificates signed by the CA in caCrt.
     */
    public static void initSSlFactory(File caCrt) {
        if (caCrt == null || !caCrt.isFile()) {
            return;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(caCrt);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            int index = 0;
            for (Certificate certificate : factory.generateCertificates(in)) {
                keyStore.setCertificateEntry("ca" + index++, certificate);
            }
            if (index == 0) {
                return;
            }
            TrustManagerFactory trustFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustFactory.init(keyStore);
            X509TrustManager trustManager = null;
            for (TrustManager manager : trustFactory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) manager;
                }
            }
            if (trustManager == null) {
                return;
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            client = client.newBuilder().sslSocketFactory(sslContext.getSocketFactory(), trustManager).build();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NgnFileUtil.closeQuietly(in);
        }
    }

    private static String execute(Request request) {
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            return body.string();
        } catch (IOException e) {
            return null;
        }
    }

    private static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * Reports how much of the wrapped body has been written, in whole percent.
     */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final NgnCallbackFunc<Void> callback;

        ProgressBody(RequestBody body, NgnCallbackFunc<Void> callback) {
            this.body = body;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written;
                int lastPercent = -1;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    if (callback != null && total > 0) {
                        int percent = (int) (written * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            callback.onProcess(String.valueOf(percent));
                        }
                    }
                }
            };
            BufferedSink buffered = Okio.buffer(counting);
            body.writeTo(buffered);
            buffered.flush();
        }
    }
}
