/*
 * RequestManager subclass whose as factory creates CustomRequestBuilder instances, so every
 * builder the superclass derives through it (asBitmap, asDrawable, asGif, asFile, load, download)
 * is of the custom type, which the overrides here expose by casting.
 * GlideManagerProvider.obtainManager casts the result of Glide.with to this class, so it only
 * works when Glide hands out CustomRequestManager instances. Default options stored through
 * setRequestOptions are converted to CustomRequestOptions first.
 */
package com.bravotro.module.standard.app.imageloader.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class CustomRequestManager extends RequestManager {
    /**
     * Arguments go straight to the superclass, which ties this manager to the lifecycle so its
     * requests pause, resume and clear with it.
     */
    public CustomRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <ResourceType> CustomRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        // The single factory the superclass uses for its typed builders; returning
        // CustomRequestBuilder here is what lets the casts in asFile, asGif, asDrawable, asBitmap,
        // load and download succeed.
        return new CustomRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public synchronized CustomRequestManager applyDefaultRequestOptions(RequestOptions requestOptions) {
        return (CustomRequestManager) super.applyDefaultRequestOptions(requestOptions);
    }

    @Override
    public CustomRequestBuilder<File> asFile() {
        return (CustomRequestBuilder<File>) super.asFile();
    }

    @Override
    public CustomRequestBuilder<GifDrawable> asGif() {
        return (CustomRequestBuilder<GifDrawable>) super.asGif();
    }

    @Override
    public CustomRequestBuilder<Drawable> asDrawable() {
        return (CustomRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public CustomRequestManager addDefaultRequestListener(RequestListener<Object> requestListener) {
        // Every later request from this manager notifies this listener in addition to its own
        // listeners.
        return (CustomRequestManager) super.addDefaultRequestListener(requestListener);
    }

    @Override
    public CustomRequestBuilder<Bitmap> asBitmap() {
        return (CustomRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public CustomRequestBuilder<Drawable> load(@Nullable Bitmap bitmap) {
        // Shorthand for asDrawable().load(bitmap), so the builder transcodes to Drawable like all
        // load overloads here.
        return (CustomRequestBuilder<Drawable>) super.load(bitmap);
    }

    @Override
    public CustomRequestBuilder<Drawable> load(@Nullable Drawable drawable) {
        return (CustomRequestBuilder<Drawable>) super.load(drawable);
    }

    @Override
    public CustomRequestBuilder<Drawable> load(@Nullable String string) {
        return (CustomRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    public CustomRequestBuilder<Drawable> load(@Nullable Uri uri) {
        return (CustomRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public CustomRequestBuilder<Drawable> load(@Nullable File file) {
        return (CustomRequestBuilder<Drawable>) super.load(file);
    }

    @Override
    public CustomRequestBuilder<Drawable> load(@Nullable Object model) {
        return (CustomRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public CustomRequestBuilder<File> download(@Nullable Object model) {
        return (CustomRequestBuilder<File>) super.download(model);
    }

    @Override
    public CustomRequestBuilder<Drawable> load(@Nullable Integer resourceId) {
        return (CustomRequestBuilder<Drawable>) super.load(resourceId);
    }

    @Override
    @Deprecated
    public CustomRequestBuilder<Drawable> load(@Nullable URL url) {
        return (CustomRequestBuilder<Drawable>) super.load(url);
    }

    @Override
    public CustomRequestBuilder<Drawable> load(@Nullable byte[] model) {
        return (CustomRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public CustomRequestBuilder<File> downloadOnly() {
        // File builder with Glide's download-only options; download(model) is built on it and then
        // sets the model.
        return (CustomRequestBuilder<File>) super.downloadOnly();
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        // Keeps the stored defaults typed as CustomRequestOptions: a plain RequestOptions, say one
        // with only centerCrop set, is copied through apply into a new CustomRequestOptions before
        // the superclass stores it.
        if (toSet instanceof CustomRequestOptions) {
            super.setRequestOptions(toSet);
        } else {
            super.setRequestOptions(new CustomRequestOptions().apply(toSet));
        }
    }

    @Override
    public synchronized CustomRequestManager setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // Replaces the defaults entirely rather than merging; the superclass routes the argument
        // through setRequestOptions, where it is converted.
        return (CustomRequestManager) super.setDefaultRequestOptions(requestOptions);
    }
}
