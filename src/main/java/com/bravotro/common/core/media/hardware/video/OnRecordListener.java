package com.bravotro.common.core.media.hardware.video;

/**
 * Told when recording to a file starts, when it stops (with the path of the file written) and
 * when it fails.
 */
public interface OnRecordListener {
    void onStart();

    void onStop(String filePath);

    void onError();
}
