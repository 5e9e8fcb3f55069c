/*
 * Bound service that owns one AMap location client. onCreate records privacy consent, builds the
 * client and installs a listener that keeps the latest successful fix in the public location
 * field. startLocation and stopLocation switch updates on and off together with the foreground
 * notification used for background tracking. onDestroy stops the client and releases it, and
 * callers reach the instance through LocalBinder.
 */
package com.sydetia.backgroundlocation;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 定位更新服务
 */

public class LocationService extends Service {

    private static String TAG = "LocationService";

    /**
     * A single binder per service whose getService returns this instance, so every client that
     * binds gets the same object.
     */
    private final IBinder localBinder = new LocalBinder();

    private AMapLocationClient locationClient = null;

    /**
     * Set by the listener only on error code 0; null until the first successful fix, and failed
     * fixes leave the previous value in place.
     */
    public AMapLocation location;


    @Override
    public void onCreate() {
        super.onCreate();
        try {
            initLocation();
        } catch (Exception e) {
            // Rethrown unchecked, so a failure while creating the client makes service creation
            // fail instead of leaving a service with no client.
            throw new RuntimeException(e);
        }



    }

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopLocation needs the client, so it runs before the client is destroyed and set to
        // null.
        stopLocation();
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }



    /**
     * 初始化定位
     * @throws Exception
     */
    void initLocation() throws Exception{
        //隐私政策已展示
        AMapLocationClient.updatePrivacyShow(getApplicationContext(),true,true);
        //隐私政策同意
        AMapLocationClient.updatePrivacyAgree(getApplicationContext(),true);

        // The two privacy calls come first because the AMap SDK checks them when a client is
        // constructed, which is why this method declares Exception.
        locationClient = new AMapLocationClient(this.getApplicationContext());
        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // Only code 0 replaces the stored fix; any other code is logged with its message,
                // and the last good fix is kept.
                if (aMapLocation.getErrorCode() == 0) {
                    Log.e(TAG, "onLocationChanged: " + aMapLocation.getLongitude() + "," + aMapLocation.getLatitude() + "," + aMapLocation.getLocationType());
                    location = aMapLocation;
                } else {
                    //定位失败
                    Log.e(TAG, "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());
                }

            }
        });

        //定位配置
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        locationClientOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.Sport);//运动场景
        locationClient.setLocationOption(locationClientOption);



    }
    /**
     * 开始定位
     */
    void startLocation(){
        if (locationClient != null){
            locationClient.startLocation();
            // Runs the client in background mode with notification id 1, so updates continue when
            // the app is not in front; the notification is rebuilt on each start.
            locationClient.enableBackgroundLocation(1, buildNotification("正在持续获取位置信息"));
        }
    }
    /**
     * 停止定位
     */
    void stopLocation(){
        if(locationClient != null){
            // The true argument asks the client to also remove the notification shown by
            // enableBackgroundLocation, and background mode is left before updates stop.
            locationClient.disableBackgroundLocation(true);
            locationClient.stopLocation();
        }
    }



    /**
     * 定位服务开启后要在通知栏显示的通知
     */
    public Notification buildNotification(String message) {

        Notification.Builder builder = null;
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //Android O及以上需要先创建通知渠道
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The package name serves as channel id; creating a channel whose id already exists
            // does not add a second one, so repeated starts share one channel.
            String channelId = getPackageName();
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);

            // From Android O a notification must name a channel, so the builder is given the id
            // just registered.
            builder = new Notification.Builder(getApplicationContext(), channelId);
        } else {

            builder = new Notification.Builder(getApplicationContext());
        }


        // A small icon is required for the notification to be valid; a null message falls back to
        // a default text.
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText(message == null ? "正在后台运行" : message)
                .setWhen(System.currentTimeMillis());

        // build() exists from API 16; older devices use getNotification() instead.
        if (android.os.Build.VERSION.SDK_INT >= 16) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        return notification;
    }
}
