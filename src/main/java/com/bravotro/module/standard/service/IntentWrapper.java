package com.bravotro.module.standard.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.bravotro.module.standard.utils.PowerManagerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user to let the app run in the background: first to exempt it from battery
 * optimisation, then to allow it in the maker's own power / auto-start page. Each step is a
 * dialog that says why, and opens the page on confirm.
 */
public final class IntentWrapper {

    private IntentWrapper() {
    }

    /**
     * @param reason what keeps running, shown in each dialog
     */
    public static void whiteListMatters(Activity activity, String reason) {
        List<Step> steps = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) activity.getSystemService(Activity.POWER_SERVICE);
            if (pm != null && !pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + activity.getPackageName()));
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    steps.add(new Step("需要忽略电池优化",
                            "为了保证" + reason + "，请在接下来的对话框中允许忽略电池优化。", intent));
                }
            }
        }
        Intent power = PowerManagerUtils.getDevicePowerManagerIntent(activity);
        if (power != null) {
            steps.add(new Step("需要加入白名单",
                    "为了保证" + reason + "，请在接下来的页面中允许应用自启动和后台运行。", power));
        }
        showStep(activity, steps, 0);
    }

    private static void showStep(Activity activity, List<Step> steps, int index) {
        if (index >= steps.size() || activity.isFinishing()) {
            return;
        }
        Step step = steps.get(index);
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(step.title)
                .setMessage(step.message)
                .setPositiveButton("确定", (dialog, which) -> {
                    try {
                        activity.startActivity(step.intent);
                    } catch (Exception ignored) {
                        // The page went away since it was resolved: go on with the next one.
                    }
                    showStep(activity, steps, index + 1);
                })
                .setNegativeButton("取消", (dialog, which) -> showStep(activity, steps, index + 1))
                .show();
    }

    private static class Step {
        final String title;
        final String message;
        final Intent intent;

        Step(String title, String message, Intent intent) {
            this.title = title;
            this.message = message;
            this.intent = intent;
        }
    }
}
