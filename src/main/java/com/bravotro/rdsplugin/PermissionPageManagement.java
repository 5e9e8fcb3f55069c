/*
 * Starts the settings screen where the user can grant this app its permissions. The lowercased
 * manufacturer name picks a vendor-specific intent, each carrying this app's package name under
 * whatever extra key that vendor's screen reads. If no vendor matches, or the chosen intent
 * resolves to no installed activity, the app's details page in system settings is opened instead.
 * The class cannot be instantiated, so the one static method is the entry point.
 */
package com.bravotro.rdsplugin;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Opens the page where the user grants this app its permissions: the maker's own permission
 * editor where one is known and present, otherwise the app's details page in the system settings.
 */
public class PermissionPageManagement {

    private PermissionPageManagement() {
    }

    public static void goToSetting(Context context) {
        String packageName = context.getPackageName();
        // A switch on a null String throws NullPointerException, so a missing manufacturer becomes
        // "" and falls to default. Locale.ROOT keeps the lowercasing independent of the device
        // language, so "HUAWEI" always becomes "huawei".
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        Intent intent = null;
        switch (maker) {
            case "huawei":
            case "honor":
                intent = component("com.huawei.systemmanager",
                        "com.huawei.permissionmanager.ui.MainActivity");
                break;
            case "xiaomi":
                intent = component("com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.setAction("miui.intent.action.APP_PERM_EDITOR");
                intent.putExtra("extra_pkgname", packageName);
                break;
            case "oppo":
                intent = component("com.coloros.securitypermission",
                        "com.coloros.securitypermission.permission.PermissionAppAllPermissionActivity");
                intent.putExtra("packageName", packageName);
                break;
            case "vivo":
                intent = component("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                intent.putExtra("packagename", packageName);
                break;
            case "meizu":
                intent = new Intent("com.meizu.safe.security.SHOW_APPSEC");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("packageName", packageName);
                break;
            default:
                break;
        }
        // resolveActivity returns null when no installed activity matches, for example a Xiaomi
        // build without that security center. Falling back here means startActivity always
        // receives an intent with a target rather than throwing ActivityNotFoundException.
        if (intent == null || intent.resolveActivity(context.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", packageName, null));
        }
        // The context may be an application context rather than an Activity, and starting an
        // activity from such a context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds an explicit intent that targets one activity class inside another package by its
     * component name.
     */
    private static Intent component(String pkg, String cls) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(pkg, cls));
        return intent;
    }
}
