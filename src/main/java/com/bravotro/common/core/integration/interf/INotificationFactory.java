/*
 * Builds the notification pieces for a service: a channel, a login-state RemoteViews, and a
 * Notification made from content text and that view. NotificationChannel exists only from API 26
 * onward.
 */
package com.bravotro.common.core.integration.interf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.widget.RemoteViews;

public interface INotificationFactory extends IKeep {

    /**
     * 创建消息通道
     */
    NotificationChannel createNotificationChannel();

    /**
     * 获取登录后状态视图
     */
    RemoteViews obtainLoginStateView();


    /**
     * 创建服务Notification
     */
    Notification createServiceNotification(String content, RemoteViews view);
}
