/*
 * Plots users with a known position on a map and lets the user inspect nearby users or search for
 * one. Users come from the intent or a background load of all contacts, then showUsers rebuilds
 * the users list, the markers map and the map overlays together. Marker taps open NearbyDialog
 * with this activity as both listeners; its radius callback draws the circle and its pick
 * callback, like the search popup's, goes through locateUser. All positions pass through
 * MapUtil.convert before they reach the map.
 */
package com.bravotro.module.standard.ui.map;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.bravotro.common.core.RdsContext;
import com.bravotro.common.core.model.NgnUserEntity;
import com.bravotro.common.core.utils.NgnDeviceUtil;
import com.bravotro.common.core.utils.NgnStringUtils;
import com.bravotro.common.core.utils.NgnThreadTask;
import com.bravotro.common.core.utils.NgnToastUtil;
import com.bravotro.module.standard.R;
import com.bravotro.module.standard.app.base.BaseMvpActivity;
import com.bravotro.module.standard.app.base.mvp.IPresenter;
import com.bravotro.module.standard.bean.NgnMapCoverBean;
import com.bravotro.module.standard.bean.NgnMapNearbyDistance;
import com.bravotro.module.standard.bean.NgnSelectUserEntity;
import com.bravotro.module.standard.listener.MapCustomListener;
import com.bravotro.module.standard.listener.MapNearListener;
import com.bravotro.module.standard.listener.UserSelectListener;
import com.bravotro.module.standard.ui.map.dialog.MapSearchDialog;
import com.bravotro.module.standard.ui.map.dialog.NearbyDialog;
import com.bravotro.module.standard.utils.MapUtil;
import com.bravotro.module.standard.widget.CommonTitleBar;
import com.bravotro.module.standard.widget.xpopup.XPopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GIS screen: one marker per user position. The users come from "extra_key_user" (a Serializable
 * ArrayList) or, without it, from all contacts. Tapping a marker opens the nearby-users panel
 * around that user, whose radius is drawn as a circle; picking a nearby user or a searched user
 * moves the map to him. Positions are stored as GPS coordinates and converted for the map.
 */
public class MapActivity extends BaseMvpActivity<IPresenter> implements MapCustomListener, MapNearListener,
        UserSelectListener, CommonTitleBar.OnTitleBarClickListener {

    CommonTitleBar titleBar;
    MapView mapView;
    /**
     * Taken from mapView in initWidget; every overlay and camera move goes through it.
     */
    private BaiduMap baiduMap;
    /**
     * One icon shared by all user markers.
     */
    private BitmapDescriptor userIcon;
    /**
     * The users that have a position, in marker order.
     */
    private final ArrayList<NgnUserEntity> users = new ArrayList<>();
    /**
     * The marker of each shown user, by user id.
     */
    final Map<String, Marker> markers = new HashMap<>();
    /**
     * The nearby radius drawn last.
     */
    Overlay coverOverlay;
    /**
     * Held so a pick in the nearby panel can dismiss it.
     */
    private NearbyDialog nearbyDialog;
    private MapSearchDialog searchDialog;

    @Override
    public int getContentView() {
        return R.layout.activity_map;
    }

    @Override
    public void initWidget(Bundle savedInstanceState) {
        super.initWidget(savedInstanceState);
        titleBar = findViewById(R.id.common_title_bar);
        mapView = findViewById(R.id.map_view);
        titleBar.getCenterTextView().setText(R.string.map_title);
        titleBar.setRightImageResource(android.R.drawable.ic_menu_search);
        titleBar.setListener(this);
        baiduMap = mapView.getMap();
        userIcon = BitmapDescriptorFactory.fromResource(R.mipmap.gis_icon_current_location);
        baiduMap.setOnMarkerClickListener(this::onMarkerClick);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // An unchecked cast: the extra must be an ArrayList of NgnUserEntity; a list passed here
        // skips the contact load, even if empty.
        ArrayList<NgnUserEntity> passedUsers = (ArrayList<NgnUserEntity>) getIntent().getSerializableExtra("extra_key_user");
        if (passedUsers != null) {
            showUsers(passedUsers);
            return;
        }
        NgnThreadTask.executeByCpu(new NgnThreadTask.SimpleTask<List<NgnUserEntity>>() {
            @Override
            public List<NgnUserEntity> doInBackground() throws Throwable {
                return RdsContext.getContactService().loadAllUser();
            }

            @Override
            public void onSuccess(List<NgnUserEntity> result) {
                super.onSuccess(result);
                // The load may finish after the user has left the screen, so the map is touched
                // only while the activity is alive.
                if (!isFinishing()) {
                    showUsers(result);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            // Releases the map view's resources along with the activity.
            mapView.onDestroy();
        }
    }

    /**
     * A user whose latitude and longitude are both 0 has never reported a position.
     */
    private static boolean hasPosition(NgnUserEntity user) {
        // Either coordinate non-zero is enough: lat 0 with lng 116.4 counts as a position.
        return user != null && (user.getApp_lat() != 0 || user.getApp_lng() != 0);
    }

    private static LatLng mapPosition(NgnUserEntity user) {
        return MapUtil.convert(user.getApp_lat(), user.getApp_lng());
    }

    private void showUsers(List<NgnUserEntity> userList) {
        users.clear();
        markers.clear();
        // Clearing the map removes the circle as well, so coverOverlay is nulled to stop mapCustom
        // removing an overlay that is already gone.
        baiduMap.clear();
        coverOverlay = null;
        if (userList != null) {
            for (NgnUserEntity user : userList) {
                if (hasPosition(user)) {
                    addUserMarker(user);
                }
            }
        }
        if (users.isEmpty()) {
            NgnToastUtil.show(this, getString(R.string.map_no_position));
            return;
        }
        // Centres on the first plotted user at zoom 15; the others may lie off screen.
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(mapPosition(users.get(0)), 15f));
    }

    private void addUserMarker(NgnUserEntity user) {
        users.add(user);
        Bundle extraInfo = new Bundle();
        extraInfo.putString("userId", user.getId());
        // The user id travels in the marker's extra info so onMarkerClick can find the user again;
        // a repeated id replaces the map entry, but both users stay in the list.
        markers.put(user.getId(), (Marker) baiduMap.addOverlay(new MarkerOptions().position(mapPosition(user))
                .icon(userIcon).title(user.getName()).extraInfo(extraInfo)));
    }

    private NgnUserEntity findUser(String userId) {
        for (NgnUserEntity user : users) {
            if (NgnStringUtils.equals(user.getId(), userId)) {
                return user;
            }
        }
        return null;
    }

    private boolean onMarkerClick(Marker marker) {
        // A marker without extra info or with an unknown id is not handled here.
        NgnUserEntity user = marker.getExtraInfo() == null ? null : findUser(marker.getExtraInfo().getString("userId"));
        if (user == null) {
            return false;
        }
        // Both listeners must be set before the dialog makes its view.
        nearbyDialog = NearbyDialog.newInstance(users, user.getApp_lat(), user.getApp_lng(), user.getId());
        nearbyDialog.setMapCustomListener(this);
        nearbyDialog.setMapNearListener(this);
        nearbyDialog.show(getSupportFragmentManager(), "nearby");
        return true;
    }

    /**
     * Draws the nearby radius; a new radius replaces the previous circle.
     */
    @Override
    public void mapCustom(NgnMapCoverBean bean) {
        if (coverOverlay != null) {
            coverOverlay.remove();
        }
        // The bean carries GPS coordinates, so the centre is converted like the markers.
        LatLng center = MapUtil.convert(bean.getLatLng().latitude, bean.getLatLng().longitude);
        coverOverlay = baiduMap.addOverlay(new CircleOptions().center(center)
                .radius((int) bean.getCount()).fillColor(0x334A90E2));
    }

    @Override
    public void mapNear(NgnMapNearbyDistance bean) {
        if (nearbyDialog != null) {
            nearbyDialog.dismiss();
        }
        // The picked user is located only after the panel is dismissed.
        locateUser(bean.getData());
    }

    @Override
    public void userSelect(NgnSelectUserEntity bean) {
        if (searchDialog != null) {
            searchDialog.dismiss();
        }
        locateUser(bean.getSelectUser());
    }

    private void locateUser(NgnUserEntity user) {
        // Also covers a null user, since hasPosition checks for null.
        if (!hasPosition(user)) {
            NgnToastUtil.show(this, getString(R.string.map_user_no_position));
            return;
        }
        // A user found by search may not be on the map yet; he is added to both users and markers.
        if (!markers.containsKey(user.getId())) {
            addUserMarker(user);
        }
        // Moves the camera without changing the zoom.
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(mapPosition(user)));
    }

    @Override
    public void onTitleClicked(View v, int action, String extra) {
        // Only action 4 is handled; it opens the user search popup.
        if (action == 4) {
            // A new popup each time, kept so userSelect can dismiss it.
            searchDialog = new MapSearchDialog(this);
            searchDialog.setUserSelectListener(this);
            new XPopup.Builder(this)
                    .maxHeight(NgnDeviceUtil.getScreenHeight())
                    // the search fragment lives in the popup, so it is laid over the activity's content
                    .isViewMode(true)
                    .asCustom(searchDialog)
                    .show();
        }
    }
}
