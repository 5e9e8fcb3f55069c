/*
 * Adapts one Glide data load to an asynchronous OkHttp call. loadData copies the URL and its
 * headers into a request and enqueues it with this object as the callback. onResponse or onFailure
 * then reports a stream or an error to Glide's DataCallback on OkHttp's thread. Glide later calls
 * cleanup to close the stream and body, and may call cancel from another thread.
 */
package com.bravotro.module.standard.app.imageloader.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches a Glide URL through OkHttp, so image loads use the client of OkHttpClientHolder (its
 * certificate and timeouts).
 */
public class OkHttpStreamFetcher implements DataFetcher<InputStream>, Callback {

    private final Call.Factory client;
    private final GlideUrl url;
    private InputStream stream;
    private ResponseBody responseBody;
    private DataCallback<? super InputStream> callback;
    /**
     * Volatile because cancel can run on a different thread from loadData.
     */
    private volatile Call call;

    public OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
        this.client = client;
        this.url = url;
    }

    @Override
    public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
        Request.Builder requestBuilder = new Request.Builder().url(url.toStringUrl());
        for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
            requestBuilder.addHeader(header.getKey(), header.getValue());
        }
        // Stored before enqueue, so the callback is set before OkHttp can report back.
        this.callback = callback;
        call = client.newCall(requestBuilder.build());
        call.enqueue(this);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        callback.onLoadFailed(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The body is kept even when the response fails, so that cleanup closes it.
        responseBody = response.body();
        if (response.isSuccessful() && responseBody != null) {
            // Glide's ContentLengthInputStream checks the bytes read against the declared length,
            // so a truncated body surfaces as an IOException.
            stream = ContentLengthInputStream.obtain(responseBody.byteStream(), responseBody.contentLength());
            callback.onDataReady(stream);
        } else {
            // Covers a non-2xx status or a missing body. The status message and code reach Glide
            // as an HttpException.
            callback.onLoadFailed(new HttpException(response.message(), response.code()));
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignored: the stream is dropped either way.
        }
        if (responseBody != null) {
            responseBody.close();
        }
        callback = null;
    }

    @Override
    public void cancel() {
        // Reads the field into a local once, so the null check and cancel act on the same call.
        Call local = call;
        if (local != null) {
            local.cancel();
        }
    }

    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @Override
    public DataSource getDataSource() {
        // REMOTE tells Glide the data came over the network, which its disk cache strategy takes
        // into account.
        return DataSource.REMOTE;
    }
}
