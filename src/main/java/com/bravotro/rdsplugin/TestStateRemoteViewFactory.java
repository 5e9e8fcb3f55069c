/*
 * Notification factory handed to the SDK builder in RDSUtil.initSdk. Only the login-state view is
 * built here; the service notification and channel methods return null. The view shows the app
 * logo, the app name and a user status line, and tapping its root opens the SDK's ContentActivity.
 */
package com.bravotro.rdsplugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.integration.interf.INotificationFactory;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.module.standard.ui.contact.ContentActivity;

/**
 * @description: 【测试状态】
 */
public class TestStateRemoteViewFactory implements INotificationFactory {

    @Override
    public RemoteViews obtainLoginStateView() {
        Bitmap logoBitmap = NgnDeviceUtil.getLogoBitmap(RdsContext.getContext());
        String appName = NgnDeviceUtil.getAppName(RdsContext.getContext(), RdsContext.getApplication().getPackageName());
        // With no current user the content text stays empty. Otherwise it reads the name, then @,
        // then 在线 or 离线 from the SIP connection's online flag; for example, a user named Wang who
        // is online gives Wang@在线.
        String name = "";
        if (RdsContext.getCurrentUser() != null) {
            name = RdsContext.getCurrentUser().getName() + "@" + (RdsContext.getSipService().observableConnection().isOnline() ? "在线" : "离线");
        }

        Intent intent = new Intent(RdsContext.getContext(), ContentActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
        // context through a notification, outside any existing activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 1000 with FLAG_UPDATE_CURRENT means each rebuild reuses the same
        // PendingIntent slot and refreshes it rather than creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(RdsContext.getContext(), 1000, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews contentView = new RemoteViews(RdsContext.getContext().getPackageName(), R.layout.common_notification_item);
        contentView.setOnClickPendingIntent(R.id.ll_root, pendingIntent);
        //重新设置文本和图标
        contentView.setImageViewBitmap(R.id.iv_logo, logoBitmap);
        contentView.setTextViewText(R.id.tv_title, appName);
        contentView.setTextViewText(R.id.tv_content, name);
        return contentView;
    }

    @Override
    public Notification createServiceNotification(String s, RemoteViews remoteViews) {
        return null;
    }

    @Override
    public NotificationChannel createNotificationChannel() {
        return null;
    }
}
