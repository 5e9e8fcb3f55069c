/*
 * RequestOptions subclass that re-declares each chainable option with CustomRequestOptions as its
 * return type, so chains started from it keep the custom type. Every override passes to the
 * superclass and casts the result; the cast holds because the superclass returns this object or,
 * once auto-clone is on, a clone that keeps the runtime class.
 * CustomRequestManager.setRequestOptions converts plain RequestOptions into this type before
 * storing them as a manager's defaults.
 */
package com.bravotro.module.standard.app.imageloader.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Holds no state of its own; every value lives in the inherited fields, so clone and apply carry
 * it over in full.
 */
@SuppressWarnings("WeakerAccess")
public final class CustomRequestOptions extends RequestOptions implements Cloneable {

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (CustomRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions fallback(Drawable drawable) {
        return (CustomRequestOptions) super.fallback(drawable);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions useAnimationPool(boolean useAnimationPool) {
        return (CustomRequestOptions) super.useAnimationPool(useAnimationPool);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
        return (CustomRequestOptions) super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions placeholder(int resourceId) {
        return (CustomRequestOptions) super.placeholder(resourceId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions disallowHardwareConfig() {
        return (CustomRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions dontAnimate() {
        return (CustomRequestOptions) super.dontAnimate();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions dontTransform() {
        return (CustomRequestOptions) super.dontTransform();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions fitCenter() {
        return (CustomRequestOptions) super.fitCenter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions lock() {
        // Freezes this object: any further option call throws IllegalStateException unless
        // autoClone was enabled.
        return (CustomRequestOptions) super.lock();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions optionalCenterCrop() {
        return (CustomRequestOptions) super.optionalCenterCrop();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions optionalCenterInside() {
        return (CustomRequestOptions) super.optionalCenterInside();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions optionalCircleCrop() {
        return (CustomRequestOptions) super.optionalCircleCrop();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions optionalFitCenter() {
        return (CustomRequestOptions) super.optionalFitCenter();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (CustomRequestOptions) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions error(int resourceId) {
        return (CustomRequestOptions) super.error(resourceId);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions placeholder(Drawable drawable) {
        return (CustomRequestOptions) super.placeholder(drawable);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions override(int size) {
        return (CustomRequestOptions) super.override(size);
    }

    @Override
    @SuppressWarnings("unchecked, CheckResult")
    public CustomRequestOptions clone() {
        // The copy comes back unlocked with auto-clone off, so it can be modified even when this
        // object was locked.
        return (CustomRequestOptions) super.clone();
    }

    @Override
    public CustomRequestOptions timeout(int timeout) {
        return (CustomRequestOptions) super.timeout(timeout);
    }

    @Override
    public CustomRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (CustomRequestOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public CustomRequestOptions skipMemoryCache(boolean skip) {
        // True stops both reading from and writing to the memory cache; disk caching is not
        // affected.
        return (CustomRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public CustomRequestOptions fallback(int resourceId) {
        return (CustomRequestOptions) super.fallback(resourceId);
    }

    @Override
    public CustomRequestOptions circleCrop() {
        // Replaces the bitmap transformation set so far, so a centerCrop earlier in the same chain
        // no longer applies.
        return (CustomRequestOptions) super.circleCrop();
    }

    @Override
    public CustomRequestOptions priority(Priority priority) {
        return (CustomRequestOptions) super.priority(priority);
    }

    @Override
    public CustomRequestOptions centerCrop() {
        return (CustomRequestOptions) super.centerCrop();
    }

    @Override
    public CustomRequestOptions centerInside() {
        return (CustomRequestOptions) super.centerInside();
    }

    @Override
    public CustomRequestOptions error(Drawable drawable) {
        return (CustomRequestOptions) super.error(drawable);
    }

    @Override
    public CustomRequestOptions transform(Transformation<Bitmap> transformation) {
        // Transformations are stored per resource class, so a later call for Bitmap replaces this
        // one rather than stacking; the varargs form combines several.
        return (CustomRequestOptions) super.transform(transformation);
    }

    @Override
    public CustomRequestOptions theme(Resources.Theme theme) {
        return (CustomRequestOptions) super.theme(theme);
    }

    @Override
    @Deprecated
    @SafeVarargs
    @SuppressWarnings({"unchecked", "varargs"})
    public final CustomRequestOptions transforms(Transformation<Bitmap>... transformation) {
        // Final because @SafeVarargs is only allowed on methods that cannot be overridden;
        // deprecated in favour of transform with the same arguments.
        return (CustomRequestOptions) super.transforms(transformation);
    }

    @Override
    public CustomRequestOptions override(int width, int height) {
        return (CustomRequestOptions) super.override(width, height);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <Y> CustomRequestOptions transform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (CustomRequestOptions) super.transform(resourceClass, transformation);
    }

    @Override
    public CustomRequestOptions signature(Key signature) {
        return (CustomRequestOptions) super.signature(signature);
    }

    @Override
    public <Y> CustomRequestOptions set(Option<Y> option, Y value) {
        // Stores a typed value under its Option key; setting the same key again replaces the
        // value.
        return (CustomRequestOptions) super.set(option, value);
    }

    @Override
    public CustomRequestOptions decode(Class<?> resourceClass) {
        return (CustomRequestOptions) super.decode(resourceClass);
    }

    @Override
    public CustomRequestOptions encodeFormat(Bitmap.CompressFormat format) {
        return (CustomRequestOptions) super.encodeFormat(format);
    }

    @Override
    public CustomRequestOptions encodeQuality(int quality) {
        return (CustomRequestOptions) super.encodeQuality(quality);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions frame(long frameTimeMicros) {
        // Time in microseconds of the frame to decode when the model is a video.
        return (CustomRequestOptions) super.frame(frameTimeMicros);
    }

    @Override
    public CustomRequestOptions format(DecodeFormat format) {
        return (CustomRequestOptions) super.format(format);
    }

    @Override
    public CustomRequestOptions downsample(DownsampleStrategy strategy) {
        return (CustomRequestOptions) super.downsample(strategy);
    }

    @Override
    @SafeVarargs
    @SuppressWarnings({"unchecked", "varargs"})
    public final CustomRequestOptions transform(Transformation<Bitmap>... transformations) {
        // Final for @SafeVarargs; the transformations are combined into one and run in the order
        // passed.
        return (CustomRequestOptions) super.transform(transformations);
    }

    @Override
    @SuppressWarnings("unchecked")
    public CustomRequestOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (CustomRequestOptions) super.optionalTransform(transformation);
    }

    @Override
    public <Y> CustomRequestOptions optionalTransform(Class<Y> resourceClass, Transformation<Y> transformation) {
        return (CustomRequestOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    @SuppressWarnings("CheckResult")
    public CustomRequestOptions apply(BaseRequestOptions<?> other) {
        // Copies into this object only the values the argument has explicitly set; applying
        // options that set just a placeholder keeps this object's disk cache strategy.
        return (CustomRequestOptions) super.apply(other);
    }

    @Override
    public CustomRequestOptions autoClone() {
        // Locks this object and turns on auto-clone, after which every option call returns a
        // modified clone and leaves this one as it was, so callers must keep the returned value.
        return (CustomRequestOptions) super.autoClone();
    }

}
