/*
 * Process-wide singleton, created lazily through a holder class, that starts and stops the SDK's
 * location reporting service. It also relays each reported position to a uni-app JavaScript
 * callback. startLocationService and stopLocationService drive NgnLocationService.
 * addLocationObserver and deleteLocationObserver attach and detach one LocationObserver on the
 * login server's location observable. The observer field is the only shared state, so at most one
 * observer exists at a time.
 */
package com.bravotro.rdsplugin;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnLocation;
import com.bravotro.common.core.utils.NgnObserver;
import com.bravotro.module.standard.service.NgnLocationService;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.Observable;

public class LocationUtil {

    private LocationObserver mLocationObserver;

    private LocationUtil() {
    }

    private static class LocationUtilHolder {
        private static final LocationUtil INSTANCE = new LocationUtil();
    }

    static LocationUtil getInstance() {
        return LocationUtilHolder.INSTANCE;
    }

    /**
     * 启动位置上报
     */
    void startLocationService() {
        // If the service is already running, reStartWork is called instead, and the early return
        // skips startService, so no second start is issued.
        if (NgnLocationService.isRunning()) {
            NgnLocationService.reStartWork(RdsContext.getContext());
            return;
        }
        RdsContext.getContext().startService(new Intent(RdsContext.getContext(), NgnLocationService.class));
    }

    /**
     * 停止位置上报
     */
    void stopLocationService() {
        NgnLocationService.stopWork(RdsContext.getContext());
        RdsContext.getContext().stopService(new Intent(RdsContext.getContext(), NgnLocationService.class));
    }

    void addLocationObserver(UniJSCallback callback) {
        // Only the first callback is kept. While an observer exists, a later call with a different
        // callback re-adds the same observer, and the new callback is ignored until
        // deleteLocationObserver clears the field.
        if (mLocationObserver == null) {
            mLocationObserver = new LocationObserver(callback);
        }
        RdsContext.getLoginServer().observableLocation().addObserver(mLocationObserver);
    }

    void deleteLocationObserver() {
        if (mLocationObserver == null) {
            return;
        }
        RdsContext.getLoginServer().observableLocation().deleteObserver(mLocationObserver);
        mLocationObserver = null;
    }


    private static class LocationObserver extends NgnObserver {

        private final UniJSCallback mCallback;

        public LocationObserver(UniJSCallback callback) {
            mCallback = callback;
        }

        @Override
        public void onUpdate(Observable observable, Object o) {
            if (o instanceof NgnLocation) {
                NgnLocation location = (NgnLocation) o;
                // Each update is sent as a JSONObject with count, lat and lon. Non-location
                // payloads and a null callback produce no call.
                if (mCallback != null) {
                    JSONObject object = new JSONObject();
                    object.put("count", location.getReportCount());
                    object.put("lat", location.getLat());
                    object.put("lon", location.getLon());
                    mCallback.invoke(object);
                }
            }
        }
    }

}
