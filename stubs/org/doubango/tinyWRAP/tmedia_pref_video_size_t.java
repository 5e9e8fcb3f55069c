// Stand-in for doubango tinyWRAP (not served): preferred video sizes.
package org.doubango.tinyWRAP;

public enum tmedia_pref_video_size_t {
    tmedia_pref_video_size_qcif(176, 144),
    tmedia_pref_video_size_cif(352, 288),
    tmedia_pref_video_size_q720p(640, 360),
    tmedia_pref_video_size_720p(1280, 720),
    tmedia_pref_video_size_1080p(1920, 1080);

    /**
     * These width and height fields exist only in this stub.
     */
    final int width;
    final int height;

    tmedia_pref_video_size_t(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
