/*
 * Builds an explicit intent to the device maker's battery or auto-start settings activity. The
 * manufacturer string is lower-cased and compared exactly with the first column of POWER_PAGES.
 * Matching rows are tried in table order, and the first activity the package manager can resolve
 * is returned. Null means no row matched or none resolved, so callers need their own fallback.
 */
package com.bravotro.module.standard.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * Finds the maker's own battery / background-start settings page of this device.
 */
public final class PowerManagerUtils {

    /**
     * Per maker (Build.MANUFACTURER in lower case): the pages to try, package then activity.
     */
    private static final String[][] POWER_PAGES = {
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"xiaomi", "com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"},
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"oppo", "com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerUsageModelActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"meizu", "com.meizu.safe", "com.meizu.safe.permission.SmartBGActivity"},
            {"samsung", "com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"},
            {"samsung", "com.samsung.android.sm", "com.samsung.android.sm.ui.battery.BatteryActivity"},
    };

    private PowerManagerUtils() {
    }

    /**
     * The first of this maker's pages that the device can open, or null when none is known.
     */
    public static Intent getDevicePowerManagerIntent(Activity activity) {
        // Locale.ROOT keeps lower-casing independent of the user's language: "HUAWEI" becomes
        // "huawei" even under a Turkish locale, where 'I' would otherwise map to a dotless i. A
        // null manufacturer becomes "", which matches no row.
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        PackageManager pm = activity.getPackageManager();
        for (String[] page : POWER_PAGES) {
            if (!maker.equals(page[0])) {
                continue;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(page[1], page[2]));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // resolveActivity returns null when the package or activity is absent on this device,
            // for example a Xiaomi phone without com.miui.powerkeeper. In that case the next row
            // for the same maker is tried.
            if (intent.resolveActivity(pm) != null) {
                return intent;
            }
        }
        return null;
    }
}
