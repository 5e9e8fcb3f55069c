package com.bravotro.module.standard.integration;

import android.view.View;

/**
 * Taps on the media of a chat row: the row's position and the message's stored path.
 */
public interface ImageLongPressListener {
    void ImagePress(View v, int position, String path);

    void VideoPress(View v, int position, String path);

    void FilePress(View v, int position, String path);
}
