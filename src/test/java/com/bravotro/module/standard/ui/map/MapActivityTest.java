/*
 * Builds MapActivity directly under Robolectric from an intent carrying a list of users, with no
 * server involved. One test goes through RouterManager and reads the intent it started. It expects
 * a marker keyed by user id for each user with a position, placed at MapUtil.convert of the raw
 * coordinates, and the user at 0,0 left out. The other test puts the list straight into the intent
 * extra, taps the view centre, and expects the nearby dialog and a 500 m circle around the first
 * user. Both first run the plugin's app proxy onCreate on the test application.
 */
package com.bravotro.module.standard.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.model.LatLng;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.integration.router.RouterManager;
import com.bravotro.module.standard.utils.MapUtil;
import com.bravotro.rdsplugin.UniPluginRdsSDK_AppProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * The id doubles as the name, and the position is raw; the activity converts it before
     * drawing.
     */
    private static NgnUserEntity user(String id, double lat, double lng) {
        NgnUserEntity user = new NgnUserEntity();
        user.setId(id);
        user.setName(id);
        user.setApp_lat(lat);
        user.setApp_lng(lng);
        return user;
    }

    @Test
    public void showsAMarkerAtEachPassedUsersPosition() {
        // Each test runs the plugin's application setup before building any activity.
        new UniPluginRdsSDK_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        ArrayList<NgnUserEntity> users = new ArrayList<>();
        users.add(user("u-1", 30.5728, 104.0668));
        users.add(user("u-2", 30.6586, 104.0648));
        // Never reported a position.
        users.add(user("u-3", 0, 0));
        // As the contact card's locate button and the call screen open it.
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        RouterManager.startGisActivity(card, users);
        // Robolectric records the intent instead of launching it; building MapActivity from that
        // intent checks that the router's extras are what the activity reads.
        Intent started = shadowOf(card).getNextStartedActivity();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, started).setup().get();

        // Three users are passed but only two get markers, because the one at 0,0 has no marker.
        assertEquals(2, map.markers.size());
        assertFalse(map.markers.containsKey("u-3"));
        // Marker positions are compared with the converted coordinates, not the raw ones.
        LatLng expected = MapUtil.convert(30.6586, 104.0648);
        assertEquals(expected.latitude, map.markers.get("u-2").getPosition().latitude, 1e-9);
        assertEquals(expected.longitude, map.markers.get("u-2").getPosition().longitude, 1e-9);
        // The map opens on the first user.
        assertEquals(MapUtil.convert(30.5728, 104.0668).latitude, map.mapView.getMap().getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void tappingAUserOpensTheNearbyPanelAndDrawsItsRadiusAroundHim() {
        new UniPluginRdsSDK_AppProxy().onCreate(RuntimeEnvironment.getApplication());
        ArrayList<NgnUserEntity> users = new ArrayList<>();
        users.add(user("u-1", 30.5728, 104.0668));
        users.add(user("u-2", 30.6586, 104.0648));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
        // This is the extra key the router fills, set here directly so the test does not go
        // through RouterManager.
        intent.putExtra("extra_key_user", users);
        MapActivity map = Robolectric.buildActivity(MapActivity.class, intent).setup().get();

        // The map opens on the first user, so his marker is at the centre of the map view.
        float x = map.mapView.getWidth() / 2f;
        float y = map.mapView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart, which the map handles as a tap on the
        // marker under it.
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs the posted tap handling, so the "nearby" fragment is added
        // before the lookup.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(map.getSupportFragmentManager().findFragmentByTag("nearby"));
        // coverOverlay is cast to Circle, with a radius of 500 and its centre at the first user's
        // converted position.
        Circle cover = (Circle) map.coverOverlay;
        assertEquals(500, cover.getRadius());
        assertEquals(MapUtil.convert(30.5728, 104.0668).latitude, cover.getCenter().latitude, 1e-9);
    }
}
