// Stand-in for the Baidu map SDK (not served): a plain ViewGroup with no tiles; it draws the overlays its BaiduMap keeps around the camera and passes touches and marker taps on.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

/**
 * Draws circles first, then markers, then the own position with its accuracy ring, then an 80 dp
 * scale bar. Each point is projected through a Web Mercator world 256 × density × 2^zoom pixels
 * wide, centred on the camera target, where the SDK's MapView renders map tiles.
 */
public class MapView extends ViewGroup {
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;
    private final BaiduMap map = new BaiduMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean scaleControlShown = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xf2, 0xef, 0xe9));
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
        invalidate();
    }

    /**
     * This only clears the overlays, and the view stays usable; the SDK's onDestroy releases the
     * map, which must not be used afterwards.
     */
    public void onDestroy() {
        map.clear();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    private double worldSize() {
        return 256 * getResources().getDisplayMetrics().density * Math.pow(2, map.getMapStatus().zoom);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** Screen point of a position, with the camera target at the centre of the view. */
    PointF toScreen(LatLng latLng) {
        LatLng target = map.getMapStatus().target;
        double world = worldSize();
        double x = (latLng.longitude - target.longitude) / 360.0 * world;
        double y = (mercatorY(latLng.latitude) - mercatorY(target.latitude)) * world;
        return new PointF((float) (getWidth() / 2.0 + x), (float) (getHeight() / 2.0 + y));
    }

    private float metresToPixels(double metres, double latitude) {
        return (float) (metres / (EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(latitude)) / worldSize()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        for (Overlay overlay : map.overlays()) {
            if (overlay instanceof Circle) {
                Circle circle = (Circle) overlay;
                PointF p = toScreen(circle.center);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(circle.fillColor);
                canvas.drawCircle(p.x, p.y, metresToPixels(circle.radius, circle.center.latitude), paint);
            }
        }
        for (Overlay overlay : map.overlays()) {
            if (overlay instanceof Marker) {
                Marker marker = (Marker) overlay;
                drawMarker(canvas, toScreen(marker.position), marker.icon, marker.title, density);
            }
        }
        MyLocationData own = map.shownLocation();
        if (own != null) {
            LatLng ownPosition = new LatLng(own.latitude, own.longitude);
            PointF p = toScreen(ownPosition);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x332196f3);
            canvas.drawCircle(p.x, p.y, metresToPixels(own.accuracy, own.latitude), paint);
            MyLocationConfiguration configuration = map.locationConfiguration();
            drawMarker(canvas, p, configuration != null ? configuration.customMarker : null, null, density);
        }
        if (scaleControlShown) {
            float barPx = 80 * density;
            double metres = barPx * EARTH_CIRCUMFERENCE * Math.cos(Math.toRadians(map.getMapStatus().target.latitude)) / worldSize();
            paint.setColor(Color.DKGRAY);
            paint.setStrokeWidth(2 * density);
            float y = getHeight() - 16 * density;
            canvas.drawLine(16 * density, y, 16 * density + barPx, y, paint);
            paint.setTextSize(11 * density);
            canvas.drawText(metres >= 1000 ? Math.round(metres / 100) / 10.0 + " km" : Math.round(metres) + " m",
                    16 * density, y - 4 * density, paint);
        }
    }

    private void drawMarker(Canvas canvas, PointF p, BitmapDescriptor icon, String title, float density) {
        Drawable drawable = null;
        if (icon != null) {
            try {
                drawable = getContext().getDrawable(icon.resourceId);
            } catch (RuntimeException e) {
                drawable = null;
            }
        }
        if (drawable != null) {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (24 * density);
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (24 * density);
            drawable.setBounds((int) (p.x - w / 2f), (int) (p.y - h), (int) (p.x + w / 2f), (int) p.y);
            drawable.draw(canvas);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(0xe5, 0x39, 0x35));
            canvas.drawCircle(p.x, p.y, 6 * density, paint);
        }
        if (title != null) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(12 * density);
            canvas.drawText(title, p.x - paint.measureText(title) / 2, p.y + 16 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        map.dispatchTouch(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float slop = 24 * getResources().getDisplayMetrics().density;
            for (int i = map.overlays().size() - 1; i >= 0; i--) {
                Overlay overlay = map.overlays().get(i);
                if (overlay instanceof Marker) {
                    PointF p = toScreen(((Marker) overlay).position);
                    if (Math.abs(p.x - event.getX()) <= slop && Math.abs(p.y - event.getY()) <= slop) {
                        map.dispatchMarkerClick((Marker) overlay);
                        break;
                    }
                }
            }
        }
        return true;
    }
}
