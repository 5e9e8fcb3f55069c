/*
 * Glide-backed image loader behind BaseImageLoaderStrategy. The first loadImage turns an
 * ImageConfigImpl into a CustomRequestBuilder chain and binds the result to the config's
 * ImageView. The second loadImage fetches a bitmap synchronously by URL, and clear empties Glide's
 * memory and disk caches. Options are applied to one builder in a fixed order, so a later
 * transform call decides the final transformation.
 */
package com.bravotro.module.standard.app.imageloader.glide;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.FutureTarget;
import com.bravotro.common.core.imageloader.BaseImageLoaderStrategy;
import com.bravotro.common.core.imageloader.ImageConfigImpl;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.module.standard.utils.Preconditions;

import java.io.File;

/**
 * description：默认功能载体 <br/>
 */
public class GlideImageLoaderStrategy implements BaseImageLoaderStrategy<ImageConfigImpl>, GlideAppliesOptions {

    @Override
    public void loadImage(Context context, ImageConfigImpl requestConfig) {
        // Fails fast on a missing context, config or ImageView before any Glide request is built.
        Preconditions.checkNotNull(context, "Context is required");
        Preconditions.checkNotNull(requestConfig, "ImageConfigImpl is required");
        Preconditions.checkNotNull(requestConfig.getImageView(), "ImageView is required");

        // The manager follows the context's lifecycle, so the request pauses and clears along with
        // it.
        CustomRequestManager requestManager = GlideManagerProvider.obtainManager(context);
        CustomRequestBuilder<Drawable> requestBuilder;

        // A Uri takes priority, and the URL is used only when no Uri is set; a null URL then makes
        // Glide show the fallback or error image.
        if (requestConfig.getUri() != null) {
            requestBuilder = requestManager.load(requestConfig.getUri());
        } else {
            requestBuilder = requestManager.load(requestConfig.getUrl());
        }

        // Maps the config's code to Glide's strategy; ALL and any unknown code end at
        // DiskCacheStrategy.ALL, so a code of 7 caches both source data and decoded resource.
        switch (requestConfig.getCacheStrategy()) {
            case CacheStrategy.NONE:
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE);
                break;
            case CacheStrategy.RESOURCE:
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.RESOURCE);
                break;
            case CacheStrategy.DATA:
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.DATA);
                break;
            case CacheStrategy.AUTOMATIC:
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
                break;
            case CacheStrategy.ALL:
            default:
                requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                break;
        }

        //淡入
        if (requestConfig.isCrossFade())
            requestBuilder.transition(DrawableTransitionOptions.withCrossFade());

        //中心切取
        if (requestConfig.isCenterCrop())
            requestBuilder.centerCrop();

        //指定图片的尺寸
        if (requestConfig.getResizeX() > 0 && requestConfig.getResizeY() >= 0)
            requestBuilder.override(requestConfig.getResizeX(), requestConfig.getResizeY());

        //剪切圆形
        if (requestConfig.isCircle())
            requestBuilder.circleCrop();

        //设置图片圆角角度
        if (requestConfig.isImageRadius()) {
            // transform replaces the earlier centerCrop or circleCrop, so the crop is repeated
            // ahead of the rounded corners; with isCircle and a radius of 12 the result is
            // CircleCrop followed by RoundedCorners(12).
            if (requestConfig.isCircle())
                requestBuilder.transform(new CircleCrop(), new RoundedCorners(requestConfig.getImageRadius()));
            else if (requestConfig.isCenterCrop())
                requestBuilder.transform(new CenterCrop(), new RoundedCorners(requestConfig.getImageRadius()));
            else
                requestBuilder.transform(new RoundedCorners(requestConfig.getImageRadius()));
        }

        // Zero means no drawable is configured; the error and fallback checks below follow the
        // same rule.
        if (requestConfig.getPlaceholder() != 0)
            requestBuilder.placeholder(requestConfig.getPlaceholder());

        if (requestConfig.getErrorPic() != 0)
            requestBuilder.error(requestConfig.getErrorPic());

        if (requestConfig.getFallback() != 0)
            requestBuilder.fallback(requestConfig.getFallback());

        // Starts the request and binds it to the ImageView; Glide requires this call on the main
        // thread.
        requestBuilder.into(requestConfig.getImageView());
    }

    @Override
    public void loadGif(Context context, ImageConfigImpl config, int loopCount) {

    }

    @Override
    public Bitmap loadImage(Context context, String url, int width, int height) {
        try {
            // Zero asks for the source size, so 0 by 300 requests the original width with a target
            // height of 300.
            width = width == 0 ? SIZE_ORIGINAL : width;
            height = height == 0 ? SIZE_ORIGINAL : height;
            // get blocks until the bitmap is ready, so this method must run off the main thread;
            // any failure, including interruption, yields null.
            return Glide.with(context).asBitmap().load(url).submit(width, height).get();
        } catch (final Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void applyGlideOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {

    }

    @Override
    public FutureTarget<File> downloadOnly(Context context, ImageConfigImpl config) {
        return null;
    }

    @Override
    public void clear(final Context context, boolean clearMemory, boolean clearDiskCache) {
        if (context == null) throw new IllegalArgumentException("Context is required");

        if (clearDiskCache) {
            // Glide requires disk clearing off the main thread, so it runs as a CPU pool task and
            // this method returns before it finishes.
            NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<Boolean>() {
                @Override
                public Boolean doInBackground() throws Throwable {
                    Glide.get(context).clearDiskCache();
                    return Boolean.TRUE;
                }
            });
        }

        if (clearMemory) {
            // Memory clearing runs on the calling thread, which Glide requires to be the main
            // thread.
            Glide.get(context).clearMemory();
        }
    }

}
