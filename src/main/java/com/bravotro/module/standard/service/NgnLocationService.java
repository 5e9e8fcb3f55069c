package com.bravotro.module.standard.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnLocation;
import com.bravotro.common.core.utils.NgnConfigurationEntry;
import com.bravotro.common.core.utils.NgnDateTimeUtils;

/**
 * Location reporting: while it runs, a location client reads the device's position every GIS
 * cycle. Each fix updates the login service's observable location (what LocationUtil forwards to
 * JS) and is queued for the heartbeat that the worker service posts to the server.
 */
public class NgnLocationService extends Service {

    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static volatile boolean running;
    private static NgnLocationService instance;
    private static LocationClientOption defaultOption;

    private LocationClient locationClient;

    private final BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null && isValidFix(location.getLocType())) {
                report(location.getLatitude(), location.getLongitude());
            }
        }
    };

    public static boolean isRunning() {
        return running;
    }

    private static boolean isValidFix(int locType) {
        return locType == BDLocation.TypeGpsLocation
                || locType == BDLocation.TypeNetWorkLocation
                || locType == BDLocation.TypeOffLineLocation
                || locType == BDLocation.TypeCacheLocation;
    }

    /**
     * The option every client of this service starts with; a change applies on the next
     * reStartWork.
     */
    public static synchronized LocationClientOption getDefaultLocationClientOption() {
        if (defaultOption == null) {
            defaultOption = new LocationClientOption();
            defaultOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            // Positions are reported as the GPS gives them; MapUtil converts them for the map.
            defaultOption.setCoorType("wgs84");
            defaultOption.setOpenGps(true);
            defaultOption.setScanSpan(RdsContext.getSettingService().globalConfig().getGisCycle() * 1000);
        }
        return defaultOption;
    }

    /**
     * Restarts the location client of the running service with the current default option;
     * nothing happens when the service is not running.
     */
    public static synchronized void reStartWork(Context context) {
        if (instance != null) {
            instance.stopClient();
            instance.startClient();
        }
    }

    /**
     * Stops reading the position; the service itself is stopped by the caller.
     */
    public static synchronized void stopWork(Context context) {
        if (instance != null) {
            instance.stopClient();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (NgnLocationService.class) {
            instance = this;
            running = true;
            startClient();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        synchronized (NgnLocationService.class) {
            stopClient();
            instance = null;
            running = false;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startClient() {
        if (!RdsContext.DEPENDENCY_BD_LOCATION || locationClient != null) {
            return;
        }
        locationClient = new LocationClient(getApplicationContext());
        locationClient.setLocOption(getDefaultLocationClientOption());
        locationClient.registerLocationListener(locationListener);
        locationClient.start();
    }

    private void stopClient() {
        if (locationClient != null) {
            locationClient.stop();
            locationClient = null;
        }
    }

    /**
     * One fix: the observable location takes it and notifies its observers, and a copy goes to
     * the heartbeat table. Nothing is reported while location reporting is off.
     */
    private static void report(double lat, double lon) {
        if (!NgnConfigurationEntry.ENABLE_LOCATION_REPORT) {
            return;
        }
        long now = System.currentTimeMillis();
        String time = NgnDateTimeUtils.getTimeFromLong(now, TIME_FORMAT);

        NgnLocation location = RdsContext.getLoginServer().observableLocation();
        location.setLat(lat);
        location.setLon(lon);
        location.setCreatetime(now);
        location.setLastActiveTime(time);
        location.addReportCount();
        location.setChangedAndNotifyObservers(location);

        NgnLocation record = new NgnLocation();
        record.setLat(lat);
        record.setLon(lon);
        record.setCreatetime(now);
        record.setLastActiveTime(time);
        RdsContext.getLoginServer().insertLocalOffData(record);
    }
}
