/*
 * Process-wide registry of IBroadcastMonitor instances, held in one static list.
 * BroadcastMonitorService reads the monitors' tags to build its filter, then fans each received
 * intent out through onPPtBroadCast.
 */
package com.bravotro.module.standard.service;

import android.content.Intent;

import com.bravotro.common.core.integration.interf.IKeep;

import java.util.ArrayList;
import java.util.List;

public class BroadCastManager implements IKeep {
    private static List<IBroadcastMonitor> monitors = new ArrayList<>();

    public static List<IBroadcastMonitor> getBroadcastMonitor() {
        return monitors;
    }


    public static void onPPtBroadCast(BroadcastMonitorService service, Intent intent, String tag) {
        // Each registered monitor is called for every intent, in registration order, regardless of
        // the tags it declared.
        for (IBroadcastMonitor i : getBroadcastMonitor()) {
            i.pptBroadcast(service, intent, tag);
        }
    }

    public static void registerMonitor(IBroadcastMonitor iBroadcastMonitor) {
        // Duplicates are detected with equals, so a monitor registered twice is still called only
        // once per broadcast.
        if (monitors.contains(iBroadcastMonitor) == false)
            monitors.add(iBroadcastMonitor);
    }

    /**
     * @param iBroadcastMonitor 解除监听
     */
    public static void unregisterMonitor(IBroadcastMonitor iBroadcastMonitor) {
        monitors.remove(iBroadcastMonitor);
    }
}
