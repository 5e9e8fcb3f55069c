/*
 * Runs as a started foreground service for MediaProjectionHelper. Each start command puts the
 * service in the foreground with the engine's notification, or with an ongoing system notice when
 * no engine is set, and only then has the helper create the projection. It is not restarted after
 * being killed, and it allows no binding.
 */
package com.bravotro.module.standard.utils;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.bravotro.module.standard.listener.MediaProjectionNotificationEngine;

/**
 * The foreground service a screen projection must run in (Android 10 and later): it shows the
 * notification of MediaProjectionHelper's engine, then has the helper start the projection.
 */
public class MediaProjectionService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MediaProjectionNotificationEngine engine = MediaProjectionHelper.getInstance().getNotificationEngine();
        Notification notification = engine != null ? engine.getNotification()
                : NotificationHelper.getInstance().createSystem().setOngoing(true).build();
        // From Q on, the foreground service type is declared as media projection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NotificationHelper.WIN_NOTIFICATION_ID, notification,
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NotificationHelper.WIN_NOTIFICATION_ID, notification);
        }
        // This comes after startForeground, so the helper obtains the projection while the service
        // is already in the foreground.
        MediaProjectionHelper.getInstance().onServiceForeground(this);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
