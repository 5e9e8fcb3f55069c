/*
 * Every public entry funnels into the private show, with the core context used when none is
 * passed. That method drops a null context or message, and when called off the main thread it
 * re-runs itself there. It then builds the toast on the application context when one exists.
 */
package com.bravotro.common.core.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.bravotro.common.core.RdsContext;

/**
 * Short toasts; calls from a worker thread are posted to the main thread.
 */
public final class NgnToastUtil {

    private NgnToastUtil() {
    }

    public static void show(String msg) {
        show(RdsContext.getContext(), msg);
    }

    public static void show(Context context, String msg) {
        show(context, msg, -1);
    }

    public static void showCenter(String msg) {
        show(RdsContext.getContext(), msg, Gravity.CENTER);
    }

    private static void show(final Context context, final String msg, final int gravity) {
        if (context == null || msg == null) {
            return;
        }
        if (!NgnThreadTask.isMainThread()) {
            NgnThreadTask.executeOnMainThread(() -> show(context, msg, gravity));
            return;
        }
        Toast toast = Toast.makeText(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                msg, Toast.LENGTH_SHORT);
        // -1 stands for the default placement; any other value goes to setGravity with no offset.
        if (gravity != -1) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
