/*
 * Routes every image operation through one process-wide strategy held in a static field.
 * setLoadImgStrategy installs it, and each static load, GIF, download and clear call forwards its
 * arguments unchanged to it. The strategy must be installed before the first such call:
 * getLoadImgStrategy() returns the field as it is, and a null strategy makes the forwarding call
 * throw NullPointerException. The class also stores a certificate file for other code to fetch.
 */
package com.bravotro.common.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravotro.common.core.integration.interf.IKeep;

import java.io.File;
import java.util.concurrent.Future;

/**
 * <p>描述：图片加载的管理器</p>
 */
public class ImageLoader implements IKeep {
    /**
     * 图片加载策略
     */
    private static BaseImageLoaderStrategy loadImgStrategy;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private static File caCrtFile;

    public static File getCaCrtFile() {
        return caCrtFile;
    }

    public static void setCaCrtFile(File caCrtFile) {
        ImageLoader.caCrtFile = caCrtFile;
    }

    /**
     * 工具类构造私有，禁止实例化
     */
    private ImageLoader(){

    }

    /**
     * 返回默认的加载的策略
     */
    public static BaseImageLoaderStrategy getLoadImgStrategy() {
        return loadImgStrategy;
    }

    /**
     * Replacing the strategy affects every later call from any caller, since all methods read the
     * same static field.
     */
    public static void setLoadImgStrategy(BaseImageLoaderStrategy loadImgStrategy) {
        ImageLoader.loadImgStrategy = loadImgStrategy;
    }


    public static Bitmap loadImage(Context context, String path, int width, int heigh) {
        return getLoadImgStrategy().loadImage(context, path, width, heigh);
    }

    /**
     * 清除内存缓存和清除磁盘缓存
     *
     * @param context
     * @param disMemoryCache 是否清除内存中的缓存
     * @param disDiskpathcache 是否清除磁盘中的缓存
     */
    public static <T extends ImageRequestOptions> void clear(Context context, boolean disMemoryCache, boolean disDiskpathcache) {
        getLoadImgStrategy().clear(context, disMemoryCache, disDiskpathcache);
    }

    public static <T extends ImageRequestOptions> void loadImage(Context context, T imageRequestOptions) {
        getLoadImgStrategy().loadImage(context, imageRequestOptions);
    }

    public static <T extends ImageRequestOptions> Future<File> downloadOnly(Context context, T imageRequestOptions) {
        return getLoadImgStrategy().downloadOnly(context, imageRequestOptions);
    }

    public static <T extends ImageRequestOptions> void loadGif(Context context, T imageRequestOptions, int loopCount) {
        getLoadImgStrategy().loadGif(context, imageRequestOptions, loopCount);
    }
}
