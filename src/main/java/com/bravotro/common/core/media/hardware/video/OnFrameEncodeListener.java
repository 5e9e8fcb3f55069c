package com.bravotro.common.core.media.hardware.video;

import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Receives the H.264 stream of the camera encoder: the output format (its csd-0 and csd-1 hold
 * SPS and PPS) when the encoder reports it, then each encoded frame in Annex B form.
 */
public interface OnFrameEncodeListener {
    void onEncoded(ByteBuffer buffer, long presentationTimeUs);

    void onFormatChange(MediaFormat mediaFormat);
}
