/*
 * Subclass of Glide's RequestBuilder that re-declares each chainable option and load method with
 * CustomRequestBuilder as its return type, so a chain started from CustomRequestManager keeps this
 * static type through every call. All overrides except getDownloadOnlyRequest pass straight to the
 * superclass and cast the result. The cast holds because the superclass returns either this
 * builder or, when auto-cloning, a clone, and Object-based cloning keeps the runtime class. Fresh
 * builders come from CustomRequestManager.as through the four-argument constructor, and
 * download-only variants come from getDownloadOnlyRequest through the copying constructor; options
 * accumulate on the builder until a terminal call such as into or submit starts the request.
 */
package com.bravotro.module.standard.app.imageloader.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

public class CustomRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {
    /**
     * Copies the model, manager, context and options of another builder into a new one with a
     * possibly different transcode class; getDownloadOnlyRequest relies on this to turn this
     * builder into a File builder without losing what was already set.
     */
    CustomRequestBuilder(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * Package-private, so builders are created only from this package; CustomRequestManager.as
     * passes its own Glide instance, itself and its context here.
     */
    CustomRequestBuilder(Glide glide, RequestManager requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Glide rejects multipliers outside 0 to 1; for example 0.5 on a 200 by 100 target loads
        // at 100 by 50.
        return (CustomRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> fallback(Drawable drawable) {
        return (CustomRequestBuilder<TranscodeType>) super.fallback(drawable);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> useAnimationPool(boolean useAnimationPool) {
        return (CustomRequestBuilder<TranscodeType>) super.useAnimationPool(useAnimationPool);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
        return (CustomRequestBuilder<TranscodeType>) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> placeholder(int resourceId) {
        return (CustomRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> timeout(int timeout) {
        // Timeout in milliseconds, passed as a request option to the loader that fetches the data.
        return (CustomRequestBuilder<TranscodeType>) super.timeout(timeout);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> dontTransform() {
        // Removes every transformation set so far in the chain, including ones added by centerCrop
        // or circleCrop.
        return (CustomRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> fitCenter() {
        return (CustomRequestBuilder<TranscodeType>) super.fitCenter();
    }

    @Override
    protected CustomRequestBuilder<File> getDownloadOnlyRequest() {
        // Overrides the superclass hook behind downloadOnly so the File builder it returns is also
        // a CustomRequestBuilder; the copying constructor carries the model and options over, then
        // DOWNLOAD_ONLY_OPTIONS is applied on top.
        return new CustomRequestBuilder<>(File.class, this).apply(RequestBuilder.DOWNLOAD_ONLY_OPTIONS);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The optional variants apply the transformation only to resource types that have one
        // registered and skip the rest instead of failing the request.
        return (CustomRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> optionalCenterInside() {
        return (CustomRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (CustomRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> optionalFitCenter() {
        return (CustomRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // When true the request fails rather than fetching from the source if neither the memory
        // nor the disk cache holds the resource.
        return (CustomRequestBuilder<TranscodeType>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> error(int resourceId) {
        return (CustomRequestBuilder<TranscodeType>) super.error(resourceId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> fallback(int resourceId) {
        // The fallback is shown when the model passed to load is null, whereas error is shown when
        // a non-null model fails to load.
        return (CustomRequestBuilder<TranscodeType>) super.fallback(resourceId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (CustomRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> disallowHardwareConfig() {
        // Keeps decoded bitmaps out of the hardware config so their pixels can still be read or
        // drawn in software.
        return (CustomRequestBuilder<TranscodeType>) super.disallowHardwareConfig();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> dontAnimate() {
        return (CustomRequestBuilder<TranscodeType>) super.dontAnimate();
    }

    @Override
    public CustomRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
        // GlideImageLoaderStrategy feeds this from the CacheStrategy code in its image config.
        return (CustomRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (CustomRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> circleCrop() {
        return (CustomRequestBuilder<TranscodeType>) super.circleCrop();
    }

    @Override
    public CustomRequestBuilder<TranscodeType> override(int size) {
        // Same as override(size, size): a square target of size pixels.
        return (CustomRequestBuilder<TranscodeType>) super.override(size);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> priority(Priority priority) {
        return (CustomRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> centerInside() {
        return (CustomRequestBuilder<TranscodeType>) super.centerInside();
    }

    @Override
    public CustomRequestBuilder<TranscodeType> load(@Nullable String string) {
        // Sets the model; a null string leads to the fallback drawable, or to the error drawable
        // if no fallback is set.
        return (CustomRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> load(@Nullable Drawable drawable) {
        return (CustomRequestBuilder<TranscodeType>) super.load(drawable);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public CustomRequestBuilder<TranscodeType> clone() {
        // The copy is made through Object.clone, so its runtime class stays CustomRequestBuilder
        // and the cast succeeds; changes to the copy do not touch this builder.
        return (CustomRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public CustomRequestBuilder<TranscodeType> error(Drawable drawable) {
        return (CustomRequestBuilder<TranscodeType>) super.error(drawable);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> transform(Transformation<Bitmap> transform) {
        return (CustomRequestBuilder<TranscodeType>) super.transform(transform);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> theme(Resources.Theme theme) {
        return (CustomRequestBuilder<TranscodeType>) super.theme(theme);
    }

    @Override
    @Deprecated
    @SuppressWarnings({"unchecked", "varargs"})
    public CustomRequestBuilder<TranscodeType> transforms(Transformation<Bitmap>... transform) {
        // Deprecated passthrough to the superclass's own deprecated transforms; the varargs
        // transform takes the same arguments.
        return (CustomRequestBuilder<TranscodeType>) super.transforms(transform);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> override(int width, int height) {
        // Width and height in pixels; Target.SIZE_ORIGINAL for either keeps the source size in
        // that dimension.
        return (CustomRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public <Y> CustomRequestBuilder<TranscodeType> transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (CustomRequestBuilder<TranscodeType>) super.transform(resourceClass, transformation);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> signature(Key signature) {
        return (CustomRequestBuilder<TranscodeType>) super.signature(signature);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> listener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Replaces every listener added before, whereas addListener appends; null leaves the
        // builder with no listener.
        return (CustomRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public <Y> CustomRequestBuilder<TranscodeType> set(Option<Y> option, Y value) {
        return (CustomRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType> thumbnailRequest) {
        // Runs the given request alongside the main one and shows its result until the main
        // request finishes; null removes any thumbnail.
        return (CustomRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    @Override
    @SafeVarargs
    @SuppressWarnings({"unchecked", "varargs"})
    public final CustomRequestBuilder<TranscodeType> thumbnail(@Nullable RequestBuilder<TranscodeType>... requests) {
        // Declared final because @SafeVarargs on an instance method is only allowed when the
        // method cannot be overridden.
        return (CustomRequestBuilder<TranscodeType>) super.thumbnail(requests);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> decode(Class<?> decodeClass) {
        return (CustomRequestBuilder<TranscodeType>) super.decode(decodeClass);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> load(@Nullable Bitmap bitmap) {
        return (CustomRequestBuilder<TranscodeType>) super.load(bitmap);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> thumbnail(float sizeMultiplier) {
        // Loads the same model at the given fraction of the target size as a thumbnail; 0.25 on a
        // 400 by 200 view gives a 100 by 50 preview.
        return (CustomRequestBuilder<TranscodeType>) super.thumbnail(sizeMultiplier);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> load(@Nullable Uri uri) {
        return (CustomRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> load(@Nullable File file) {
        return (CustomRequestBuilder<TranscodeType>) super.load(file);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> load(@Nullable Object model) {
        // Generic model entry: the model's runtime type selects the registered loader, so an
        // unsupported type only fails once the request runs.
        return (CustomRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> encodeFormat(Bitmap.CompressFormat bitmapCompressFormat) {
        return (CustomRequestBuilder<TranscodeType>) super.encodeFormat(bitmapCompressFormat);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> encodeQuality(int quality) {
        return (CustomRequestBuilder<TranscodeType>) super.encodeQuality(quality);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> frame(long frameTimeMicros) {
        return (CustomRequestBuilder<TranscodeType>) super.frame(frameTimeMicros);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> format(DecodeFormat format) {
        return (CustomRequestBuilder<TranscodeType>) super.format(format);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> downsample(DownsampleStrategy strategy) {
        return (CustomRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> centerCrop() {
        return (CustomRequestBuilder<TranscodeType>) super.centerCrop();
    }

    @Override
    public CustomRequestBuilder<TranscodeType> load(@Nullable Integer resourceId) {
        return (CustomRequestBuilder<TranscodeType>) super.load(resourceId);
    }

    @Override
    @Deprecated
    public CustomRequestBuilder<TranscodeType> load(@Nullable URL url) {
        return (CustomRequestBuilder<TranscodeType>) super.load(url);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> load(@Nullable byte[] model) {
        return (CustomRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    @SuppressWarnings({"unchecked", "varargs"})
    public CustomRequestBuilder<TranscodeType> transform(Transformation<Bitmap>... transformations) {
        // The transformations are combined and run in the order given, each on the output of the
        // previous one.
        return (CustomRequestBuilder<TranscodeType>) super.transform(transformations);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestBuilder<TranscodeType> optionalTransform(Transformation<Bitmap> transformation) {
        return (CustomRequestBuilder<TranscodeType>) super.optionalTransform(transformation);
    }

    @Override
    public <Y> CustomRequestBuilder<TranscodeType> optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (CustomRequestBuilder<TranscodeType>) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder; values the argument has set replace the
        // current ones, and those it leaves unset stay as they are.
        return (CustomRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public CustomRequestBuilder<TranscodeType> transition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (CustomRequestBuilder<TranscodeType>) super.transition(transitionOptions);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        // Appends to the listeners already set instead of replacing them.
        return (CustomRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public CustomRequestBuilder<TranscodeType> error(@Nullable RequestBuilder<TranscodeType> errorBuilder) {
        // Runs the given request only if this one fails, as a second source to show; null removes
        // it.
        return (CustomRequestBuilder<TranscodeType>) super.error(errorBuilder);
    }
}
