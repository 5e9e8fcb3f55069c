package com.bravotro.module.standard.app.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Stack of the module's open activities. BaseActivity pushes each one in onCreate and removes it
 * in onDestroy; the last one pushed is the current activity.
 */
public class AppActivityManager {

    private final Stack<Activity> activityStack = new Stack<>();

    private AppActivityManager() {
    }

    private static class AppActivityManagerHolder {
        private static final AppActivityManager INSTANCE = new AppActivityManager();
    }

    public static AppActivityManager getActivityManager() {
        return AppActivityManagerHolder.INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * The activity on top of the stack, or null when none is open.
     */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /**
     * Removes the activity from the stack and finishes it unless it is already finishing (as when
     * BaseActivity.onDestroy calls this).
     */
    public synchronized void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Finishes every open activity of the given class.
     */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    /**
     * Finishes every open activity except those of the given class.
     */
    public synchronized void finishOtherActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                finishActivity(activity);
            }
        }
    }

    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            finishActivity(activity);
        }
        activityStack.clear();
    }

    /**
     * Whether the top activity of the app's foreground task is of the given class.
     */
    public boolean isActivityTop(Class<?> cls, Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && cls.getName().equals(top.getClassName());
    }
}
