/*
 * Declares which broadcast action tags and device IDs a handler covers, and pptBroadcast, which
 * receives the matching intent with the service and a device ID.
 */
package com.bravotro.module.standard.service;

import android.content.Intent;

import com.bravotro.common.core.integration.interf.IKeep;

import java.util.List;

public interface IBroadcastMonitor extends IKeep {
    List<String> getBroadcastTag();
    void pptBroadcast(BroadcastMonitorService iBroadcastMonitor, Intent intent, String deviceID);

    List<String> getDeviceID();
}
