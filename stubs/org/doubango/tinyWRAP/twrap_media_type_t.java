// Stand-in for doubango tinyWRAP (not served): media a call offers in its SDP.
package org.doubango.tinyWRAP;

public enum twrap_media_type_t {
    twrap_media_audio,
    twrap_media_video,
    twrap_media_audiovideo
}
