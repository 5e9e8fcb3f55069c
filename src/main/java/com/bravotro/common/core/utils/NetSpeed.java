/*
 * Reports a download rate by comparing the received-byte count and the wall-clock time with the
 * values saved by the previous call.
 */
package com.bravotro.common.core.utils;

import android.net.TrafficStats;

public class NetSpeed {

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    public String getNetSpeed(int uid) {
        long nowTotalRxBytes = getTotalRxBytes(uid);//获取总的接受字节数，包含Mobile和WiFi等
        long nowTimeStamp = System.currentTimeMillis();
        // Bytes are already in KB, so scaling the delta by 1000/ms gives KB per second. For
        // example, 2048 KB over 2000 ms gives 1024.
        long speed = ((nowTotalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = nowTotalRxBytes;
        return String.valueOf(speed) + " kb/s";
    }


    public long getTotalRxBytes(int uid) {
        // Returns 0 when TrafficStats reports UNSUPPORTED for this uid. Otherwise it returns the
        // device-wide received bytes, divided by 1024.
        return TrafficStats.getUidRxBytes(uid) == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }

}
