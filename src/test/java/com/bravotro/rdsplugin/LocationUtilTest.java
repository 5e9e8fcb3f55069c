/*
 * Follows a position from the device to the JS side. After the SDK is initialised with location
 * permission and GPS enabled, a callback is registered and LocationUtil is asked to start the
 * location service. Since the test harness only records the start request, the test builds the
 * service from that intent itself. A simulated GPS fix is then expected to reach the callback
 * once, as JSON with a count and the coordinates; the observer and the service are removed at the
 * end.
 */
package com.bravotro.rdsplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bravotro.module.standard.service.NgnLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * The location job: LocationUtil starts NgnLocationService, the device's position reaches the
 * login service's observable location and from there the JS callback.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationUtilTest {

    @Test
    public void positionFromLocationManagerReachesTheCallback() {
        Application application = RuntimeEnvironment.getApplication();
        // Permission and an enabled GPS provider are set before the service starts, so it can
        // request updates.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Brings up the SDK's services, including the login service whose location the callback
        // observes.
        RDSUtil.getInstance().initSdk(application);

        List<Object> results = new ArrayList<>();
        // Both callback methods add to results, so a call through either one is counted.
        LocationUtil.getInstance().addLocationObserver(new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                results.add(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        });
        LocationUtil.getInstance().startLocationService();
        // The system starts the service the util asked for.
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(NgnLocationService.class.getName(), started.getComponent().getClassName());
        // Only the start request was recorded, so the service is created and started here from the
        // same intent.
        Robolectric.buildService(NgnLocationService.class, started).create().startCommand(0, 1);
        assertTrue(NgnLocationService.isRunning());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        // Idling the main looper delivers the fix and any work it posts, so results are filled
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        JSONObject json = (JSONObject) results.get(0);
        // count is 1 for this first and only fix; lat and lon must match the simulated values
        // within 1e-9.
        assertEquals(1, json.getIntValue("count"));
        assertEquals(31.2304, json.getDoubleValue("lat"), 1e-9);
        assertEquals(121.4737, json.getDoubleValue("lon"), 1e-9);

        LocationUtil.getInstance().deleteLocationObserver();
        LocationUtil.getInstance().stopLocationService();
    }
}
