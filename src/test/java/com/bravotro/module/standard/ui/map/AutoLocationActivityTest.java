/*
 * Opens the location picker against a freshly started dispatch server and a logged-in plugin host,
 * then checks that the map first centres on the host's GPS fix. It then moves the map elsewhere
 * and checks that the current-location button brings both latitude and longitude back to that fix.
 * The server and host live in fields so the after-hook can shut down the plugin and then the
 * server.
 */
package com.bravotro.module.standard.ui.map;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.integration.router.RouterManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import dispatchserver.DispatchServer;
import example.PluginHost;

/** The location picker (no present caller: opened through its router entry) follows the device's fix and comes back to it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutoLocationActivityTest {
    private DispatchServer server;
    private PluginHost host;

    @After
    public void stop() throws Exception {
        // The plugin side is stopped first and the server last, after a short wait, so the app
        // winds down while the server is still up.
        host.call("rdsplugin", "stopLocationService", new JSONArray());
        host.call("rdsplugin", "exitApp", new JSONArray());
        host.waitFor(0.2);
        server.stop();
    }

    /**
     * Takes the most recently launched activity as the screen on top; with nothing launched, the
     * get on index -1 throws.
     */
    private Activity last() {
        List<Activity> launched = host.getLaunched();
        return launched.get(launched.size() - 1);
    }

    @Test
    public void currentLocationButtonBringsTheMapBackToTheFix() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
        host = new PluginHost(new File("target/screens"));
        host.login("u1001", "pw1001", server.wsPort);
        host.waitFor(3);
        // The settings page is opened first so there is a launched activity to start the picker
        // from.
        host.call("rdsplugin", "startSettingPage", new JSONArray());
        RouterManager.startAutoLocationActivity(last(), 10003);
        host.waitFor(2);
        Activity picker = last();
        BaiduMap map = ((MapView) picker.findViewById(R.id.map_view)).getMap();
        // the map follows the device's fix (the host's GPS gives 31.2304, 121.4737)
        assertEquals(31.2304, map.getMapStatus().target.latitude, 1e-6);
        // Moves the centre well away from the fix (30.0, 104.0), so the assertions below can only
        // pass if the button recentres the map.
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(30.0, 104.0)));
        picker.findViewById(R.id.btn_current_location).performClick();
        host.waitFor(0.5);
        assertEquals(31.2304, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(121.4737, map.getMapStatus().target.longitude, 1e-6);
        host.screenshot(picker);
    }
}
