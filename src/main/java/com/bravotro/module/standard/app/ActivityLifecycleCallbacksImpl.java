package com.bravotro.module.standard.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bravotro.common.core.RdsContext;
import com.bravotro.module.standard.app.base.BaseActivity;

/**
 * The module's own activity hooks: it records when each of its screens opens, shows, hides and
 * closes. The core's NgnActivityLifecycle keeps the current activity and the background count.
 */
public class ActivityLifecycleCallbacksImpl implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "ActivityLifecycle";

    private static void log(Activity activity, String state) {
        // Only the module's own screens are recorded, not the host's.
        if (activity instanceof BaseActivity) {
            RdsContext.logger().d(TAG, activity.getClass().getSimpleName() + " - " + state);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        log(activity, "onActivityCreated");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log(activity, "onActivityStarted");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log(activity, "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log(activity, "onActivityPaused");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log(activity, "onActivityStopped");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log(activity, "onActivityDestroyed");
    }
}
