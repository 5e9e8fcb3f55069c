/*
 * Tracks activity lifecycle events for the app. One counter of started activities tells whether
 * the app is in the background. A second counter of created activities keeps a single
 * battery-level receiver registered while any activity exists, and each battery update is pushed
 * to the login server's location object.
 */
package com.bravotro.common.core.utils;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.bravotro.common.core.RdsContext;

public class NgnActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Set on each create and cleared on any destroy, so it can be null while other activities are
     * still alive.
     */
    public static Activity currentActivity;
    private boolean receiverRegistered = false;
    private BroadcastReceiver batteryReceiver;
    /**
     * Guarded at zero on the way down, so a stray destroy cannot make it negative.
     */
    private int createdActivityCount;

    /**
     * 是否处于后台标记
     */
    private static int startedActivityCount;


    /**
     * 返回当前应用是否处于后台
     */
    public static boolean isBackground() {
        // Also true before any activity has started.
        return startedActivityCount <= 0;

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = activity;
        createdActivityCount++;
        // Called on each create, but the early return inside keeps only one receiver registered.
        registerBatteryChangeReceiver();

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivityCount++; // 当前界面已可见，count+1
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {

        if (startedActivityCount > 0) {
            startedActivityCount--; // 当前界面不可见，count-1
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
        if (createdActivityCount > 0) {
            createdActivityCount--;
        }
        // The destroy of the last activity unregisters the receiver. The next create registers it again.
        if (createdActivityCount == 0 && receiverRegistered && batteryReceiver != null) {
            receiverRegistered = false;
            RdsContext.getContext().unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    /**
     * 电量监听
     */
    public void registerBatteryChangeReceiver() {
        // Either flag means a receiver is already live. Both are cleared together on unregister.
        if (receiverRegistered || batteryReceiver != null) {
            return;
        }
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                    int level = intent.getExtras().getInt("level");
                    // The level extra is read as a raw int and passed on without scaling.
                    RdsContext.getLoginServer().observableLocation().setBattery(level);
                }
            }
        };
        receiverRegistered = true;
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        RdsContext.getContext().registerReceiver(batteryReceiver, iFilter);
    }

}
