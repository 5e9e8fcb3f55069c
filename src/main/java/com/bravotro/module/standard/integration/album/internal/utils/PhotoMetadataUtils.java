package com.bravotro.module.standard.integration.album.internal.utils;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * Sizes of pictures for showing them whole on the screen.
 */
public class PhotoMetadataUtils {

    /**
     * The size of the picture at the URI, scaled to fit the screen; the screen size when the
     * picture can't be read.
     */
    public static Point getBitmapSize(Uri uri, Activity activity) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            options.outWidth = 0;
        }
        return getBitmapSize(activity, options.outWidth, options.outHeight);
    }

    /**
     * A width and height scaled to fit the screen, keeping their ratio.
     */
    public static Point getBitmapSize(Activity activity, int width, int height) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (width <= 0 || height <= 0) {
            return new Point(metrics.widthPixels, metrics.heightPixels);
        }
        float scale = Math.min(metrics.widthPixels / (float) width, metrics.heightPixels / (float) height);
        return new Point(Math.round(width * scale), Math.round(height * scale));
    }
}
