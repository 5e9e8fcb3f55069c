// Stand-in for the Baidu location SDK (not served): hands the request on to Android's LocationManager and passes each fix to the listeners.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final LocationManager locationManager;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
            // A scan span under one second asks for a single fix.
            if (option.scanSpan < 1000) {
                stop();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started || locationManager == null) {
            return;
        }
        String provider = option.openGps && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            started = true;
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && option.scanSpan < 1000) {
                deliver(last);
                stop();
                return;
            }
            locationManager.requestLocationUpdates(provider, Math.max(option.scanSpan, 0), 0f,
                    androidListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // Without the location permission or the provider no fix can come.
            started = false;
        }
    }

    public void stop() {
        if (locationManager != null) {
            locationManager.removeUpdates(androidListener);
        }
        started = false;
    }

    private void deliver(Location location) {
        // Coordinates reach listeners as Android reports them (WGS-84). The option's coorType and
        // needAddress are ignored here, whereas the Baidu SDK converts each fix to the requested
        // coordinate type and can attach an address.
        BDLocation fix = new BDLocation(location);
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(fix);
        }
    }
}
