package com.bravotro.module.standard.integration.album.internal.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import java.util.HashMap;

/**
 * Media store helpers of the album.
 */
public class MediaStoreCompat {

    /**
     * The first frame of a local or http(s) video, or null when there is no URI or it can't be read.
     */
    public static Bitmap getVideoThumb(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                retriever.setDataSource(uri.toString(), new HashMap<>());
            } else {
                retriever.setDataSource(context, uri);
            }
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing left to free
            }
        }
    }
}
