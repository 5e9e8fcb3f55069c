/*
 * with() creates an instance, and the Builder writes its fields directly. launch() posts onStart,
 * then starts a thread running compress(), whose result or thrown error is posted back as
 * onSuccess or onError. compress() returns small files unchanged. Larger files are decoded at a
 * power-of-two sample size and written as a new JPEG file.
 */
package com.bravotro.module.standard.app.imageloader.compression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Compresses one image into a JPEG in a target directory, off the main thread. The listener is
 * called on the main thread.
 */
public class ImageCompression {

    /**
     * The longest side of the compressed image is at most this many pixels.
     */
    private static final int MAX_SIDE = 1280;
    /**
     * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale.
     */
    private static final int QUALITY = 60;

    private final Context context;
    private String path;
    private int thresholdKb;
    private String targetDir;
    private OnCompressListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ImageCompression(Context context) {
        // Keeps the application context, so the worker thread holds no reference to an activity
        // passed in.
        this.context = context.getApplicationContext();
    }

    public static Builder with(Context context) {
        return new Builder(new ImageCompression(context));
    }

    public static class Builder {
        private final ImageCompression compression;

        private Builder(ImageCompression compression) {
            this.compression = compression;
        }

        public Builder load(String path) {
            compression.path = path;
            return this;
        }

        /**
         * Images smaller than this many KB are handed back as they are.
         */
        public Builder setThreshold(int kb) {
            compression.thresholdKb = kb;
            return this;
        }

        /**
         * The directory the compressed file is written to; by default the app's cache directory.
         */
        public Builder setTargetDir(String dir) {
            compression.targetDir = dir;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            compression.listener = listener;
            return this;
        }

        public void launch() {
            compression.launch();
        }
    }

    private void launch() {
        if (listener != null) {
            // Posted before the worker thread starts, so in the main thread's queue onStart runs
            // before onSuccess or onError.
            mainHandler.post(listener::onStart);
        }
        new Thread(() -> {
            // Any Throwable from compress, including an OutOfMemoryError while decoding, is posted
            // to onError. With no listener, both the result and the error are dropped.
            try {
                File result = compress();
                if (listener != null) {
                    mainHandler.post(() -> listener.onSuccess(result));
                }
            } catch (Throwable e) {
                if (listener != null) {
                    mainHandler.post(() -> listener.onError(e));
                }
            }
        }, "ImageCompression").start();
    }

    private File compress() throws IOException {
        if (path == null) {
            throw new IOException("no image to compress");
        }
        File source = new File(path);
        if (!source.isFile()) {
            throw new IOException("image not found: " + path);
        }
        // The threshold is computed as a long. With the default of 0, only empty files come back
        // unchanged. Example: a threshold of 200 passes files up to 204800 bytes.
        if (source.length() <= thresholdKb * 1024L) {
            return source;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample size until the longest side fits. A 4000x3000 image gives 4000, then
        // 2000, then 1000, which is at most 1280, so the sample size is 4 and the result is about
        // 1000x750. If the bounds pass fails, the sizes are -1, the sample size stays 1 and the
        // second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + path);
        }

        File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
        // The bitmap is recycled before throwing, so its pixels are freed on this path too.
        if (!dir.exists() && !dir.mkdirs()) {
            bitmap.recycle();
            throw new IOException("cannot create " + dir);
        }
        // createTempFile adds random characters to the time prefix, so two compressions in the
        // same millisecond still get different files.
        File target = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".jpg", dir);
        try (OutputStream out = new FileOutputStream(target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Runs after the stream is closed and even when writing fails, so the pixel memory is
            // always released.
            bitmap.recycle();
        }
        return target;
    }
}
