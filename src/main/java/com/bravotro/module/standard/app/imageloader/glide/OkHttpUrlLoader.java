/*
 * Registers an OkHttp Call.Factory with Glide as the loader that turns a GlideUrl into an
 * InputStream. The nested factory holds the call factory and passes it to each loader it builds.
 * Each loader then wraps a request in a LoadData whose fetcher is an OkHttpStreamFetcher built
 * from that same call factory and URL.
 */
package com.bravotro.module.standard.app.imageloader.glide;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.Call;

public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final Call.Factory callFactory;

    public OkHttpUrlLoader(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // The GlideUrl serves both as the cache key and as the request target.
        return new LoadData<>(model, new OkHttpStreamFetcher(callFactory, model));
    }

    @Override
    public boolean handles(GlideUrl model) {
        // Returns true unconditionally, so this loader accepts every GlideUrl.
        return true;
    }

    /**
     * The default factory
     * for {@link OkHttpUrlLoader}s.
     */
    public static class OkHttpUrlLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private final Call.Factory callFactory;

        public OkHttpUrlLoaderFactory(Call.Factory callFactory) {
            this.callFactory = callFactory;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(callFactory);
        }

        /**
         * Nothing is released here because the call factory is supplied from outside.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
