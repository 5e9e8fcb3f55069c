/*
 * Carries the full set of image-load options and is built through a fluent Builder. Callers chain
 * setter calls on the Builder, and build() copies each builder field into a new ImageConfigImpl,
 * including the url, target view, placeholder and error resource inherited from
 * ImageRequestOptions. The class itself exposes only getters for its own options, so a loader
 * strategy reads what it supports, such as cropping, rounding, resizing, headers and the listener,
 * and applies it. Any option never set keeps Java's default: 0 for ints, false for booleans and
 * null for references.
 */
package com.bravotro.common.core.imageloader;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bravotro.common.core.integration.interf.IKeep;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>描述：一些图片加载的配置抽象</p>
 */
public class ImageConfigImpl extends ImageRequestOptions implements IKeep {

    /**
     * Targets given through Builder.imageViews, kept apart from the single imageView inherited
     * from ImageRequestOptions; null unless that builder method was called.
     */
    private ImageView[] imageViews;

    /**
     * 图片加载监听
     */
    private ImageRequestListener requestListener;

    /**
     * True only after Builder.asGif(); the builder has no call that resets it to false.
     */
    private boolean gif;

    /**
     * 缓存策略
     */
    private int cacheStrategy;

    /**
     * 是否中间裁剪
     */
    private boolean centerCrop;

    /**
     * 自适应裁剪
     */
    private boolean fitCenter;

    /**
     * 占位图(Drawable格式)
     */
    private Drawable drawablePlaceHolder;

    /**
     * Resource id passed to Builder.fallback; 0 when unset.
     */
    private int fallback;

    /**
     * 是否需要圆形显示
     */
    private boolean circle;

    /**
     * Set from Builder.uri and stored independently of url, so both may be filled; nothing in this
     * class chooses between them.
     */
    private Uri mUri;

    /**
     * 清除内存缓存
     */
    private boolean clearMemory;

    /**
     * 清除磁盘缓存
     */
    private boolean clearDiskCache;

    /**
     * Local resource id from Builder.imageResouse; 0 means none was given.
     */
    private int imageResId;

    /**
     * 图片的调整大小
     */
    private int resizeX = 0;

    /**
     * Like resizeX, this stays 0 unless a resize call sets it; the constructor overwrites both
     * initialisers with the builder's values, which also default to 0.
     */
    private int resizeY = 0;

    private boolean crossFade;

    /**
     * 头信息
     */
    private Map<String, String> headers;

    /**
     * Rounded corners count as requested only for a strictly positive radius: imageRadius(8) gives
     * true, while 0 or any negative value gives false, even though getImageRadius still returns
     * the raw number.
     */
    public boolean isImageRadius() {
        return imageRadius > 0;
    }

    /**
     * 代表圆角
     */
    private int imageRadius;

    public boolean isCenterCrop() {
        return centerCrop;
    }

    public boolean isFitCenter() {
        return fitCenter;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getCacheStrategy() {
        return cacheStrategy;
    }

    public int getFallback() {
        return fallback;
    }

    public boolean isClearDiskCache() {
        return clearDiskCache;
    }

    public boolean isClearMemory() {
        return clearMemory;
    }

    public boolean isCircle() {
        return circle;
    }

    public Uri getUri() {
        return mUri;
    }

    public int getImageRadius() {
        return imageRadius;
    }

    public int getResizeX() {
        return resizeX;
    }

    public int getResizeY() {
        return resizeY;
    }

    public Drawable getDrawablePlaceHolder() {
        return drawablePlaceHolder;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    /**
     * 返回 图片请求监听器
     */
    public ImageRequestListener getRequestListener() {
        return requestListener;
    }

    public boolean isGif() {
        return gif;
    }

    /**
     * Private, so instances come only from Builder.build(). Fields are copied one by one, so a new
     * option must be added both to Builder and to this list, or it will silently stay at its
     * default. The headers map and imageViews array are assigned rather than duplicated, so this
     * config and its builder refer to the same objects.
     */
    private ImageConfigImpl(Builder builder) {
        url = builder.url;
        imageView = builder.imageView;
        placeholder = builder.placeholderRes;
        errorPic = builder.errorPic;
        fallback = builder.fallback;
        cacheStrategy = builder.cacheStrategy;
        imageRadius = builder.imageRadius;
        imageViews = builder.imageViews;
        centerCrop = builder.centerCrop;
        fitCenter = builder.fitCenter;
        circle = builder.circle;
        clearMemory = builder.clearMemory;
        clearDiskCache = builder.clearDiskCache;
        imageResId = builder.imageResId;
        resizeX = builder.resizeX;
        resizeY = builder.resizeY;
        drawablePlaceHolder = builder.placeholderDrawable;
        mUri = builder.uri;
        gif = builder.gif;
        requestListener = builder.requestListener;
        headers = builder.headers;
        crossFade = builder.crossFade;
    }

    public ImageView[] getImageViews() {
        return imageViews;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Collects options through methods that each set one field and return this for chaining; the
     * constructor is private, so ImageConfigImpl.builder() is the only way to get one.
     */
    public static final class Builder implements IKeep {
        private String url;
        private ImageView imageView;
        private int placeholderRes;//resId占位图
        private Drawable placeholderDrawable;//占位图是Drawable对象
        private int errorPic;
        private int fallback;
        private int cacheStrategy;
        private int imageRadius;
        private ImageView[] imageViews;
        private boolean centerCrop;
        private boolean fitCenter;
        private boolean circle;
        private boolean clearMemory;
        private boolean clearDiskCache;
        private int imageResId;
        private int resizeX = 0;
        private int resizeY = 0;
        private Uri uri;
        private boolean gif = false;

        private Map<String, String> headers;

        private ImageRequestListener requestListener;

        private boolean crossFade;

        private Builder() {
        }

        public Builder asGif() {
            this.gif = true;
            return this;
        }

        /**
         * 加载本地资源图片，和下面的占位图像的资源图类似
         * 只显示圆形时，请添加isCircle(true);
         *
         * @param resid
         */
        public Builder imageResouse(int resid) {
            this.imageResId = resid;
            return this;
        }

        /**
         * 调整原始图片的大小（非必须）
         *
         * @param x
         */
        public Builder resizeX(int x) {
            this.resizeX = x;
            return this;
        }

        public Builder uri(Uri uri) {
            this.uri = uri;
            return this;
        }

        /**
         * 调整原始图片的大小（非必须）
         *
         * @param y
         */
        public Builder resizeY(int y) {
            this.resizeY = y;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder imageView(ImageView imageView) {
            this.imageView = imageView;
            return this;
        }

        /**
         * 占位图资源id
         *
         * @param placeholder
         */
        public Builder placeholder(int placeholder) {
            // Stores a resource id in placeholderRes; the Drawable overload below fills a separate
            // field, so both kinds of placeholder can be set at once and the built config carries
            // both.
            this.placeholderRes = placeholder;
            return this;
        }


        /**
         * 利用Drawable对象来设置占位图，有时利用资源的id不能加载图片
         * @param placeholder
         */
        public Builder placeholder(Drawable placeholder) {
            this.placeholderDrawable = placeholder;
            return this;
        }

        /**
         * 加载错误的图片资源id
         *
         * @param errorPic
         */
        public Builder errorPic(int errorPic) {
            this.errorPic = errorPic;
            return this;
        }


        /**
         * 链接为空时，默认显示的图片
         *
         * @param fallback
         */
        public Builder fallback(int fallback) {
            this.fallback = fallback;
            return this;
        }

        /**
         * 图片缓存的策略
         *
         * @param cacheStrategy
         */
        public Builder cacheStrategy(int cacheStrategy) {
            this.cacheStrategy = cacheStrategy;
            return this;
        }

        /**
         * 设置图片的圆角
         *
         * @param imageRadius
         */
        public Builder imageRadius(int imageRadius) {
            // Any value below 1 makes isImageRadius() return false on the built config.
            this.imageRadius = imageRadius;
            return this;
        }

        /**
         * 同时设置多个ImageView加载图片
         *
         * @param imageViews
         */
        public Builder imageViews(ImageView... imageViews) {
            // Varargs: calling with no arguments stores an empty array, not null, and passing an
            // existing array stores that same array.
            this.imageViews = imageViews;
            return this;
        }

        /**
         * 是否中心裁剪图片
         *
         * @param centerCrop
         */
        public Builder isCenterCrop(boolean centerCrop) {
            this.centerCrop = centerCrop;
            return this;
        }

        /**
         * 是否显示成圆形
         *
         * @param circle
         */
        public Builder isCircle(boolean circle) {
            this.circle = circle;
            return this;
        }

        /**
         * 清除内存缓存
         */
        public Builder isClearMemory(boolean clear) {
            this.clearMemory = clear;
            return this;
        }

        /**
         * 清除本地缓存
         */
        public Builder isClearDiskCache(boolean clear) {
            this.clearDiskCache = clear;
            return this;
        }

        /**
         * 适中自动裁剪
         *
         * @param fitCenter
         */
        public Builder isFitCenter(boolean fitCenter) {
            this.fitCenter = fitCenter;
            return this;
        }

        /**
         * 在请求头中声明接受WebP格式
         *
         * @param webp
         */
        public Builder isWebp(boolean webp) {
            // Puts Accept: image/webp into the header map, creating the map on first use; because
            // HashMap.put replaces, this overrides an Accept value added earlier through
            // addHeader, and a later addHeader("Accept", ...) overrides it in turn.
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put("Accept", "image/webp");
            return this;
        }

        /**
         * 是否显示图片加载时动画
         * @param crossFade
         */
        public Builder isCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        /**
         * 添加头信息
         * @param key
         * @param value
         */
        public Builder addHeader(String key, String value) {
            // The map is created lazily, so getHeaders() returns null when neither this nor isWebp
            // was called; repeating a key keeps only the last value, e.g. addHeader("X","1") then
            // addHeader("X","2") leaves X=2.
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put(key, value);
            return this;
        }

        /**
         * 图片加载监听
         *
         * @param requestListener
         */
        public Builder requestListener(ImageRequestListener requestListener) {
            this.requestListener = requestListener;
            return this;
        }

        /**
         * 返回建造出一个图片加载策略实体
         */
        public ImageConfigImpl build() {
            // Each call makes a new config from the builder's current state, so one builder can
            // produce several configs, and those configs share the headers map and imageViews
            // array the builder holds.
            return new ImageConfigImpl(this);
        }
    }
}
