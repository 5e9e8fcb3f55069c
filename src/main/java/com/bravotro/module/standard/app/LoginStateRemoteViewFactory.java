/*
 * Builds the small notification layout that shows the app's logo, its name and the current user's
 * login state. Tapping anywhere on the layout opens the main screen when the SIP connection is
 * online, and the login screen otherwise. The other two factory methods return null.
 */
package com.bravotro.module.standard.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.IMSmanager;
import com.bravotro.common.core.integration.interf.INotificationFactory;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.module.standard.R;

public class LoginStateRemoteViewFactory implements INotificationFactory {

    @Override
    public RemoteViews obtainLoginStateView() {
        Bitmap defaultLogo = NgnDeviceUtil.getLogoBitmap(RdsContext.getContext());
        String appName = NgnDeviceUtil.getAppName(RdsContext.getContext(), RdsContext.getApplication().getPackageName());
        // Stays empty when no user is signed in. Otherwise it is the user's name, then "@", then a
        // status word chosen by whether the SIP connection reports itself online.
        String contentText = "";
        if (RdsContext.getCurrentUser() != null) {
            contentText = RdsContext.getCurrentUser().getName() + "@"
                    + (RdsContext.getSipService().observableConnection().isOnline() ? "在线" : "离线");
        }
        Intent intent;
        // Each null check falls through to the login screen. So a missing SIP service or
        // connection is handled the same as being offline.
        if (RdsContext.getSipService() != null && RdsContext.getSipService().observableConnection() != null &&
                RdsContext.getSipService().observableConnection().isOnline()) {
            intent = new Intent(IMSmanager.ACTION_MAIN_UI);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(IMSmanager.ACTION_LOGIN_UI);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // FLAG_UPDATE_CURRENT makes a later call with a matching intent and request code 1000
        // update the extras of the existing PendingIntent instead of creating a second one.
        PendingIntent pendingItent = PendingIntent.getActivity(RdsContext.getContext(), 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(RdsContext.getContext().getPackageName(), R.layout.common_notification_item);
        // The click target is the layout root, so a tap anywhere on the notification fires the
        // intent.
        remoteViews.setOnClickPendingIntent(R.id.ll_root, pendingItent);
        remoteViews.setImageViewBitmap(R.id.iv_logo, defaultLogo);
        remoteViews.setTextViewText(R.id.tv_title, appName);
        remoteViews.setTextViewText(R.id.tv_content, contentText);
        return remoteViews;
    }

    @Override
    public Notification createServiceNotification(String channelId, RemoteViews RemoteView) {
        return null;
    }

    @Override
    public NotificationChannel createNotificationChannel() {
        return null;
    }
}
