// Stand-in for doubango tinyWRAP (not served): where encoded camera frames go; no media is carried, frames are dropped.
package org.doubango.tinyWRAP;

import java.nio.ByteBuffer;

public class ProxyVideoProducer {
    public ProxyVideoProducer() {
    }

    public int pushNoEncode(ByteBuffer buffer, int size) {
        return size;
    }
}
