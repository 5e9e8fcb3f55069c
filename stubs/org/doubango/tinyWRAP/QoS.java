// Stand-in for doubango tinyWRAP (not served): video quality figures of a call; no media is carried, so nothing is received.
package org.doubango.tinyWRAP;

public class QoS {
    private final long outWidth;
    private final long outHeight;
    QoS(long outWidth, long outHeight) {
        this.outWidth = outWidth;
        this.outHeight = outHeight;
    }

    public float getQavg() {
        return 0f;
    }

    public long getBandwidthDownKbps() {
        return 0;
    }

    public long getBandwidthUpKbps() {
        return 0;
    }

    public long getVideoInWidth() {
        return 0;
    }

    public long getVideoInHeight() {
        return 0;
    }

    public long getVideoOutWidth() {
        return outWidth;
    }

    public long getVideoOutHeight() {
        return outHeight;
    }

    public long getVideoInAvgFps() {
        return 0;
    }

    public long getVideoEncAvgTime() {
        return 0;
    }

    public long getVideoDecAvgTime() {
        return 0;
    }
}
