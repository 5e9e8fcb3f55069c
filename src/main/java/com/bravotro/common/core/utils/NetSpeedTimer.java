/*
 * Runs a repeating timer task that samples netSpeed for the app's uid and posts each result to the
 * handler. startSpeedTimer cancels any running timer first, so calling it twice still leaves one
 * timer, and stopSpeedTimer ends the sampling.
 */
package com.bravotro.common.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Every period, reads the download speed of this app's uid and sends it to the handler as a
 * message of what NET_SPEED_WHAT with the "N kb/s" text as obj.
 */
public class NetSpeedTimer {

    public static final int NET_SPEED_WHAT = 101010;

    private final Context context;
    private final NetSpeed netSpeed;
    private final Handler handler;
    private long delayTime = 1000L;
    private long periodTime = 1000L;
    private Timer timer;

    public NetSpeedTimer(Context context, NetSpeed netSpeed, Handler handler) {
        this.context = context;
        this.netSpeed = netSpeed;
        this.handler = handler;
    }

    public NetSpeedTimer setDelayTime(long delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public NetSpeedTimer setPeriodTime(long periodTime) {
        this.periodTime = periodTime;
        return this;
    }

    public void startSpeedTimer() {
        // Stopping first keeps at most one timer alive per instance. The delay and period are read
        // only here, so setter calls made while a timer runs take effect only at the next start.
        stopSpeedTimer();
        final int uid = context.getApplicationInfo().uid;
        timer = new NgnTimer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer's thread, not the handler's thread. The handler's looper
                // thread receives the message, so the receiver can touch views.
                Message message = handler.obtainMessage(NET_SPEED_WHAT, netSpeed.getNetSpeed(uid));
                handler.sendMessage(message);
            }
        }, delayTime, periodTime);
    }

    public void stopSpeedTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
