/*
 * Exposes background location to uni-app JavaScript: permission and battery-exemption requests,
 * start and stop, a query for the last fix, and a running flag. The first start() binds
 * LocationService, and the connection callback stores the service and begins tracking; later calls
 * use that service directly. The service reference is static and so shared across module
 * instances, while isRunning and isBound belong to each instance. onActivityDestroy unbinds and
 * resets them.
 */
package com.sydetia.backgroundlocation;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class BackgroundLocation extends UniModule{

    private static String TAG = "BackgroundLocation";
    /**
     * Null until onServiceConnected runs, and null again after onActivityDestroy unbinds; because
     * it is static, a service bound through one module instance is used by every other.
     */
    private static LocationService locationService; //后台定位的服务
    private boolean isRunning = false; //是否已在运行后台定位
    /**
     * Holds the result of bindService, so onActivityDestroy unbinds only a connection that was
     * actually made; unbinding an unbound connection throws IllegalArgumentException.
     */
    private boolean isBound = false;


    //动态权限申请
    @UniJSMethod(uiThread = true)
    public void requestPermission(){
        Log.e(TAG, "requestPermission");
        String[] PERMISSIONS_LOCATION = {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        List<String> permissionStates = new ArrayList<>();
        Activity activity = (Activity) mUniSDKInstance.getContext();
        for (int i = 0; i < PERMISSIONS_LOCATION.length; i++) {
            int permissionState = ContextCompat.checkSelfPermission(activity, PERMISSIONS_LOCATION[i]);
            // Zero is PackageManager.PERMISSION_GRANTED, so any other state counts as not granted.
            if (permissionState != 0) {
                // Every permission not yet granted is collected; the request below fires when at
                // least one was found, and then asks for all three.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, PERMISSIONS_LOCATION[i])) {
                    // 用户点击了拒绝，弹窗提示用户开启权限
                    Log.e(TAG, "rationale: " + PERMISSIONS_LOCATION[i]);
                }
                permissionStates.add(PERMISSIONS_LOCATION[i]);
            }
        }
        if (permissionStates.size() > 0){
            //申请位置
            ActivityCompat.requestPermissions(activity, PERMISSIONS_LOCATION, 0);
        }
        //申请后台运行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Starts as false so that a missing PowerManager still leads to the exemption request
            // below.
            boolean ignoring = false;
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                ignoring = powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
            }
            if (!ignoring) {
                try {
                    // Opens the system prompt to exempt this package from battery optimization;
                    // the package: URI names the app, and a failure such as no activity handling
                    // the action is only logged.
                    Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    //开始定位
    @UniJSMethod(uiThread = true)
    public void start() {
        Log.e(TAG, "start");
        // Once a service is bound, start only restarts tracking on it and sets isRunning at once;
        // the first call instead waits for the asynchronous connection.
        if (locationService != null) {
            locationService.startLocation();
            isRunning = true;
        }else {
            //locationService为空，则启动服务
            startLocationService();
        }
    }
    //停止定位
    @UniJSMethod(uiThread = true)
    public void stop() {
        Log.e(TAG, "stop");
        // Before the service has connected this does nothing, so isRunning keeps its value.
        if (locationService != null) {
            locationService.stopLocation();
            isRunning = false;
        }
    }

    //获取当前的定位数据
    @UniJSMethod(uiThread = false)
    public String getLocation(){
        // Gives longitude first, e.g. a fix at longitude 116.4 and latitude 39.9 returns
        // "116.4,39.9"; before any successful fix, or with no service, it returns an empty string.
        if (locationService != null && locationService.location != null){
            return locationService.location.getLongitude() + "," + locationService.location.getLatitude();
        }else{
            return "";
        }
    }

    //判断是否在运行
    @UniJSMethod(uiThread = false)
    public boolean isRunning(){
        return isRunning;
    }


    //启动服务
    private void startLocationService() {
        // Binds only from an Activity context; otherwise nothing happens. BIND_AUTO_CREATE creates
        // the service if needed, and isRunning becomes true only later, in onServiceConnected.
        if (mUniSDKInstance != null && mUniSDKInstance.getContext() instanceof Activity) {
            Activity activity = (Activity) mUniSDKInstance.getContext();
            Intent intent = new Intent(activity, LocationService.class);
            isBound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (isBound && mUniSDKInstance != null && mUniSDKInstance.getContext() != null) {
            mUniSDKInstance.getContext().unbindService(serviceConnection);
            // Clearing the shared reference makes the next start() bind a new connection instead
            // of using a service this activity no longer holds.
            locationService = null;
        }
        isBound = false;
        isRunning = false;
    }

    //绑定服务
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because LocationService.onBind returns its LocalBinder, giving direct
            // access to the in-process service object.
            locationService = ((LocationService.LocalBinder) service).getService();
            locationService.startLocation();
            isRunning = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };





}
