/*
 * Static registry that fans out an activity's key down and up events to every registered
 * IKeyCodeMonitor, in registration order, passing only the key code.
 */
package com.bravotro.module.standard.service;

import android.view.KeyEvent;

import com.bravotro.common.core.integration.interf.IKeep;
import com.bravotro.module.standard.app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class KeyCodeManager implements IKeep {
    private static List<IKeyCodeMonitor> monitors;

    static {
        monitors = new ArrayList<IKeyCodeMonitor>();
    }

    public static void onKeyDown(final BaseActivity activity, final KeyEvent event) {
        // Monitors must not register or unregister during these callbacks, because changing the
        // ArrayList during a for-each loop throws ConcurrentModificationException.
        for (IKeyCodeMonitor monitor : monitors) {
            monitor.onKeyDown(activity, event.getKeyCode());
        }
    }

    public static void onKeyUp(final BaseActivity activity, final KeyEvent event) {
        for (IKeyCodeMonitor monitor : monitors) {
            monitor.onKeyUp(activity, event.getKeyCode());
        }
    }

    public static void registerMonitor(IKeyCodeMonitor monitor) {
        // Duplicates are detected with equals, so a monitor is added at most once, and one
        // unregisterMonitor call removes it.
        if (monitors.contains(monitor)) return;
        monitors.add(monitor);
    }

    public static void unregisterMonitor(IKeyCodeMonitor monitor) {
        monitors.remove(monitor);
    }
}
