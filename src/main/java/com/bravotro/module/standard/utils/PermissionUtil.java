package com.bravotro.module.standard.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission requests with three outcomes: all granted, some denied, or some denied for
 * good ("don't ask again"). From Android 6 the request goes through a view-less fragment that
 * receives the result itself, so it works in any activity, the host's included.
 */
public class PermissionUtil {

    private static final String FRAGMENT_TAG = "PermissionUtil";
    private static final int REQUEST_CODE_BASE = 0x3A00;

    private static final SparseArray<OnRequestPermission> pendingRequests = new SparseArray<>();
    private static int nextRequestCode = REQUEST_CODE_BASE;

    private PermissionUtil() {
    }

    public interface OnRequestPermission {
        void onRequestPermissionSuccess();

        /**
         * Some permissions were denied and may be asked for again.
         */
        void onRequestPermissionFailure(List<String> permissions);

        /**
         * Some permissions were denied with "don't ask again": only the settings page can grant
         * them now.
         */
        void onRequestPermissionFailureWithAskNeverAgain(List<String> permissions);
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void recordAudio(Activity activity, OnRequestPermission requestPermission) {
        requestPermission(requestPermission, activity, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Asks for the permissions not granted yet; when all are granted already, success is reported
     * at once.
     */
    public static void requestPermission(OnRequestPermission requestPermission, Activity activity, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            requestPermission.onRequestPermissionSuccess();
            return;
        }
        int requestCode;
        synchronized (pendingRequests) {
            requestCode = nextRequestCode;
            nextRequestCode = nextRequestCode == REQUEST_CODE_BASE + 0xFF ? REQUEST_CODE_BASE : nextRequestCode + 1;
            pendingRequests.put(requestCode, requestPermission);
        }
        String[] asked = missing.toArray(new String[0]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionFragment fragment = new PermissionFragment();
            activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commit();
            activity.getFragmentManager().executePendingTransactions();
            fragment.requestPermissions(asked, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, asked, requestCode);
        }
    }

    /**
     * Hands a permission result to the request that asked for it; results of other requests are
     * ignored.
     *
     * @param activityOrFragment the activity or fragment that received the result
     */
    public static void onRequestPermissionsResult(Object activityOrFragment, int requestCode, String[] permissions, int[] grantResults) {
        OnRequestPermission requestPermission;
        synchronized (pendingRequests) {
            requestPermission = pendingRequests.get(requestCode);
            pendingRequests.remove(requestCode);
        }
        if (requestPermission == null) {
            return;
        }
        Activity activity = null;
        if (activityOrFragment instanceof Activity) {
            activity = (Activity) activityOrFragment;
        } else if (activityOrFragment instanceof Fragment) {
            activity = ((Fragment) activityOrFragment).getActivity();
        } else if (activityOrFragment instanceof android.app.Fragment) {
            activity = ((android.app.Fragment) activityOrFragment).getActivity();
        }

        List<String> denied = new ArrayList<>();
        List<String> neverAskAgain = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(permissions[i]);
                // Once denied for good the system stops offering a rationale.
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    neverAskAgain.add(permissions[i]);
                }
            }
        }
        if (permissions.length > 0 && denied.isEmpty()) {
            requestPermission.onRequestPermissionSuccess();
        } else if (!neverAskAgain.isEmpty()) {
            requestPermission.onRequestPermissionFailureWithAskNeverAgain(neverAskAgain);
        } else {
            requestPermission.onRequestPermissionFailure(denied);
        }
    }

    public static boolean canDrawOverlays(Activity activity) {
        return canDrawOverlays(activity, 0);
    }

    /**
     * Whether the app may draw over other apps. If not, the overlay settings page opens and its
     * return comes to onActivityResult with requestCode.
     */
    public static boolean canDrawOverlays(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)) {
            return true;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, requestCode);
        return false;
    }

    public static void openPermissionSetting(Activity activity) {
        activity.startActivity(appDetailsIntent(activity));
    }

    /**
     * Opens the app's details page in the system settings; its return comes to onActivityResult
     * with requestCode.
     */
    public static void openPermissionSetting(Activity activity, int requestCode) {
        activity.startActivityForResult(appDetailsIntent(activity), requestCode);
    }

    private static Intent appDetailsIntent(Activity activity) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
    }

    /**
     * View-less fragment that asks for the permissions and takes the result, then removes itself.
     */
    public static class PermissionFragment extends android.app.Fragment {

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
