// Stand-in for the Baidu map SDK (not served): the map behind a MapView; keeps its overlays, its camera and the own-position layer, and tells its listeners.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mapView;
    private final List<Overlay> overlays = new ArrayList<>();
    private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), 12f);
    private MyLocationConfiguration locationConfiguration;
    private MyLocationData locationData;
    private boolean myLocationEnabled;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap bitmap);
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        mapView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        mapView.invalidate();
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        mapView.invalidate();
    }

    List<Overlay> overlays() {
        return overlays;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /**
     * Unlike the Baidu SDK, which moves the camera in an animation, this stub applies the update
     * at once, exactly as setMapStatus does.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update);
    }

    /**
     * Start, change and finish callbacks all fire synchronously within this one call, and this
     * stub never calls the start overload that takes a reason.
     */
    private void changeStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(mapStatus);
        }
        mapStatus = update.applyTo(mapStatus);
        mapView.invalidate();
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(mapStatus);
            statusChangeListener.onMapStatusChangeFinish(mapStatus);
        }
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        this.locationConfiguration = configuration;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
        mapView.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        this.locationData = data;
        // In following mode the camera moves to each new own position.
        if (data != null && myLocationEnabled && locationConfiguration != null
                && locationConfiguration.locationMode == MyLocationConfiguration.LocationMode.FOLLOWING) {
            changeStatus(MapStatusUpdateFactory.newLatLng(new LatLng(data.latitude, data.longitude)));
        }
        mapView.invalidate();
    }

    MyLocationData shownLocation() {
        return myLocationEnabled ? locationData : null;
    }

    MyLocationConfiguration locationConfiguration() {
        return locationConfiguration;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.statusChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.touchListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    void dispatchTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    boolean dispatchMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /**
     * The snapshot is just the MapView drawing itself onto a bitmap of at least one pixel per
     * side, handed back at once rather than the SDK's rendered map image.
     */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mapView.getWidth()), Math.max(1, mapView.getHeight()),
                Bitmap.Config.ARGB_8888);
        mapView.draw(new Canvas(bitmap));
        if (callback != null) {
            callback.onSnapshotReady(bitmap);
        }
    }
}
