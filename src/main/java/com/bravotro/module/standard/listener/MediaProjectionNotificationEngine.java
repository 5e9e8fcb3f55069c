/*
 * Supplier contract: implementers build and return an Android Notification from getNotification.
 */
package com.bravotro.module.standard.listener;

import android.app.Notification;

import com.bravotro.common.core.integration.interf.IKeep;

public interface MediaProjectionNotificationEngine extends IKeep {
    public android.app.Notification getNotification();
}
