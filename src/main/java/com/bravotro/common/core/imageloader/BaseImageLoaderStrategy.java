/*
 * Defines what an image-loading backend must provide: loading a request into its target, decoding
 * a path into a Bitmap of a given width and height, GIF playback with a loop count, cache
 * clearing, and download-only fetches that return a Future of the file.
 */
package com.bravotro.common.core.imageloader;

import android.content.Context;
import android.graphics.Bitmap;

import com.bravotro.common.core.integration.interf.IKeep;

import java.io.File;
import java.util.concurrent.Future;

public interface BaseImageLoaderStrategy<T extends ImageRequestOptions> extends IKeep {
    void loadImage(Context context, T imageRequestOptions);//加载网络图片图片
    Bitmap loadImage(Context context, String path, int w, int h);
    void loadGif(Context context, T imageRequestOptions, int loopCount);
    void clear(Context context, boolean disMemoryCache, boolean disDiskpathcache);
    Future<File> downloadOnly(Context context, T imageRequestOptions);
}
