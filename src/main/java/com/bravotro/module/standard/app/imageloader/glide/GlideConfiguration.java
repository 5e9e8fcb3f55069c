/*
 * Configures Glide for the app. registerComponents builds the OkHttp client from the image
 * loader's CA file and makes it the loader for every GlideUrl. Both hooks then hand over to the
 * current image loader strategy when it implements GlideAppliesOptions.
 */
package com.bravotro.module.standard.app.imageloader.glide;

import android.content.Context;

import com.bravotro.common.core.imageloader.BaseImageLoaderStrategy;
import com.bravotro.common.core.imageloader.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * Glide's app module: images are fetched over OkHttp, trusting the server's CA file, and the
 * image loader strategy gets the builder and the registry.
 */
@GlideModule
public class GlideConfiguration extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        BaseImageLoaderStrategy strategy = ImageLoader.getLoadImgStrategy();
        if (strategy instanceof GlideAppliesOptions) {
            ((GlideAppliesOptions) strategy).applyGlideOptions(context, builder);
        }
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClientHolder.initClient(ImageLoader.getCaCrtFile());
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.OkHttpUrlLoaderFactory(OkHttpClientHolder.getClient()));
        BaseImageLoaderStrategy strategy = ImageLoader.getLoadImgStrategy();
        if (strategy instanceof GlideAppliesOptions) {
            ((GlideAppliesOptions) strategy).registerComponents(context, glide, registry);
        }
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide then ignores modules declared in the manifest, and only annotated modules apply.
        return false;
    }
}
