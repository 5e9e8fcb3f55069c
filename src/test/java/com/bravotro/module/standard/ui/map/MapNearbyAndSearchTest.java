/*
 * Starts the dispatch server and has two extra WebSocket clients log in as other accounts and send
 * heartbeats carrying their positions. It then logs the plugin host in as u1001, loads contacts,
 * opens the GIS page and keeps the resulting MapActivity. The two reported points share a
 * longitude and differ by 0.0027 degrees of latitude, about 0.0027 × 111 km ≈ 300 m, so each lies
 * inside the other's 500 m nearby radius. The tests drive either the nearby panel from a marker
 * tap or the title-bar search, and both end by checking that the map centred on the second
 * device's converted position. The after-hook closes every device socket before stopping the
 * plugin and the server.
 */
package com.bravotro.module.standard.ui.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.rv.BaseQuickAdapter;
import com.bravotro.module.standard.ui.map.dialog.NearbyDialog;
import com.bravotro.module.standard.ui.map.fragment.NearbyUserFragment;
import com.bravotro.module.standard.utils.MapUtil;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dispatchserver.DispatchServer;
import example.PluginHost;

/** Nearby users and the user search on the GIS screen, with positions two other devices reported to the server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapNearbyAndSearchTest {
    private DispatchServer server;
    private PluginHost host;
    /**
     * Holds one client per report() call, so stop() can close each of them.
     */
    private final List<WebSocketClient> devices = new ArrayList<>();
    private MapActivity map;

    /** Another terminal logs in as this account and reports its position in a heartbeat. */
    private void report(String account, String password, double lat, double lng) throws Exception {
        // The handlers are empty because the device only sends; nothing it receives is read.
        WebSocketClient device = new WebSocketClient(new URI("ws://127.0.0.1:" + server.wsPort + "/ws")) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) { }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // Setup fails if the socket does not open within 5 seconds.
        assertTrue(device.connectBlocking(5, TimeUnit.SECONDS));
        // Login and heartbeat go in that order on the same socket; the heartbeat carries lat and
        // lng as JSON strings built by concatenation.
        device.send("{\"cmd\":\"login\",\"msgid\":\"1\",\"data\":{\"account\":\"" + account + "\",\"password\":\"" + password + "\"}}");
        device.send("{\"cmd\":\"heart\",\"msgid\":\"2\",\"data\":{\"lat\":\"" + lat + "\",\"lng\":\"" + lng + "\"}}");
        devices.add(device);
    }

    @Before
    public void openMap() throws Exception {
        server = DispatchServer.start("stubs/dispatchserver/data.json", 0, 0, 0);
        // Both devices report before the host logs in and loads contacts.
        report("u1002", "pw1002", 30.5728, 104.0668);
        report("u1003", "pw1003", 30.5755, 104.0668);
        host = new PluginHost(new File("target/screens"));
        host.login("u1001", "pw1001", server.wsPort);
        host.waitFor(3);
        // Contacts are loaded before the GIS page opens, and each wait gives the preceding plugin
        // call time to finish.
        host.call("rdsplugin", "loadContact", new JSONArray());
        host.waitFor(2);
        host.call("rdsplugin", "startGisPage", new JSONArray());
        host.waitFor(1);
        // The GIS page is taken as the last activity the host launched.
        map = (MapActivity) host.getLaunched().get(host.getLaunched().size() - 1);
    }

    @After
    public void stop() throws Exception {
        for (WebSocketClient device : devices) {
            device.closeBlocking();
        }
        host.call("rdsplugin", "stopLocationService", new JSONArray());
        host.call("rdsplugin", "exitApp", new JSONArray());
        host.waitFor(0.2);
        server.stop();
    }

    /**
     * The latitude of the map's current centre, which tells the tests which user the map moved to.
     */
    private double mapLatitude() {
        return map.mapView.getMap().getMapStatus().target.latitude;
    }

    @Test
    public void nearbyUsersOfATappedUserAndOneOfThemLocated() throws Exception {
        // the map opens on the first user with a position: tap his marker at its centre
        float x = map.mapView.getWidth() / 2f, y = map.mapView.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        map.mapView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The one-second wait lets the tap open the nearby panel before it is looked up.
        host.waitFor(1);
        // The nearby panel is a dialog fragment under the tag "nearby"; its list is read from
        // whichever NearbyUserFragment child is visible, and the last visible one wins.
        NearbyDialog nearby = (NearbyDialog) map.getSupportFragmentManager().findFragmentByTag("nearby");
        RecyclerView list = null;
        for (Fragment f : nearby.getChildFragmentManager().getFragments()) {
            if (f instanceof NearbyUserFragment && f.isVisible()) list = f.getView().findViewById(R.id.rv_pub);
        }
        // An unchecked cast to read the adapter's data list.
        List<NgnUserEntity> shown = ((BaseQuickAdapter<NgnUserEntity, ?>) list.getAdapter()).getData();
        // both reported within 500 m of Li Na (300 m apart)
        assertEquals(2, shown.size());
        host.screenshot(map);
        // The order of the two rows is not fixed, so the named user's index is taken from the
        // first row: 0 if it matches, otherwise 1.
        int wang = "Wang Fang".equals(shown.get(0).getName()) ? 0 : 1;
        // Adapter positions count header rows, so the header count is added to reach that data
        // row.
        list.findViewHolderForAdapterPosition(wang + ((BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount()).itemView.performClick();
        host.waitFor(0.5);
        // The panel counts as closed if it is being removed, has no dialog, or its dialog is not
        // showing.
        assertTrue(nearby.isRemoving() || nearby.getDialog() == null || !nearby.getDialog().isShowing());
        // The map recentres on the picked user, the second device's 30.5755, 104.0668 after
        // conversion.
        assertEquals(MapUtil.convert(30.5755, 104.0668).latitude, mapLatitude(), 1e-9);
    }

    @Test
    public void searchedUserIsLocated() throws Exception {
        View search = null;
        // A breadth-first walk over the title bar's view tree; the last ImageButton met is taken
        // as the search button.
        for (java.util.ArrayDeque<View> q = new java.util.ArrayDeque<>(List.of(map.titleBar)); !q.isEmpty(); ) {
            View v = q.poll();
            if (v instanceof android.widget.ImageButton) search = v;
            for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) q.add(((android.view.ViewGroup) v).getChildAt(i));
        }
        search.performClick();
        host.waitFor(1);
        View root = map.getWindow().getDecorView();
        ((TextView) root.findViewById(R.id.main_search)).setText("Wang");
        // The wait lets the typed query produce results.
        host.waitFor(1);
        // The search list is looked up from the window's decor view rather than from the map's own
        // fields.
        RecyclerView results = root.findViewById(R.id.main_recycler);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) results.getAdapter();
        host.screenshot(map);
        // Clicks the first data row after any headers, which the assertion expects to be the
        // second device's user.
        results.findViewHolderForAdapterPosition(adapter.getHeaderLayoutCount()).itemView.performClick();
        host.waitFor(0.5);
        assertEquals(MapUtil.convert(30.5755, 104.0668).latitude, mapLatitude(), 1e-9);
    }
}
