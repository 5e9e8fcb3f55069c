/*
 * Static Android connectivity helpers that share no state. One reports whether the active network
 * is connected, one sets the system Wi-Fi sleep policy to never, and one switches Wi-Fi on or off.
 * Each call looks up its system service afresh and returns quietly when the context or the service
 * is missing.
 */
package com.bravotro.common.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.bravotro.common.core.RdsContext;

public final class NgnNetUtils {

    private NgnNetUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, and a network that is still connecting is not counted, so
        // both cases yield false.
        return info != null && info.isConnected();
    }

    /**
     * Keeps Wi-Fi on while the screen is off. Writing the setting needs a system permission; without
     * it the policy stays as it is.
     */
    @SuppressWarnings("deprecation")
    public static void setWifiNeverSleep() {
        Context context = RdsContext.getContext();
        if (context == null) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            int policy = Settings.System.getInt(resolver, Settings.System.WIFI_SLEEP_POLICY,
                    Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
            // The write happens only when the stored value differs, so an already-set policy
            // causes no write. A missing setting reads as the default and is then written.
            if (policy != Settings.System.WIFI_SLEEP_POLICY_NEVER) {
                Settings.System.putInt(resolver, Settings.System.WIFI_SLEEP_POLICY,
                        Settings.System.WIFI_SLEEP_POLICY_NEVER);
            }
        } catch (Exception e) {
            RdsContext.logger().e("setWifiNeverSleep: " + e.getMessage());
        }
    }

    @SuppressWarnings("deprecation")
    public static void toggleWiFi(Context context, boolean enable) {
        if (context == null) {
            return;
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The Wi-Fi service comes from the application context, and the call is skipped when Wi-Fi
        // is already in the requested state.
        if (wifiManager != null && wifiManager.isWifiEnabled() != enable) {
            wifiManager.setWifiEnabled(enable);
        }
    }
}
