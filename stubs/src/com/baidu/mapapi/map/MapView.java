/*
 * Stand-in for the Baidu map SDK's map view (it draws no map): it holds the info window's view
 * above its point and turns touches into the map's listeners: a tap hits a marker, a place of the
 * stand-in's table (POI) or the map; double tap, long press and drag work as on a map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.PlaceTable;

import java.util.ArrayList;

public class MapView extends FrameLayout {
    static final double METRES_PER_DEGREE = 111320;

    private final BaiduMap map;
    private final GestureDetector gestures;
    private final float touchSlop;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        gestures = new GestureDetector(context, new Gestures());
        touchSlop = 24 * getResources().getDisplayMetrics().density;
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The stand-in draws no zoom buttons. */
    public void showZoomControls(boolean show) {
    }

    /** The stand-in draws nothing, so it has nothing to pause, resume or free. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    /**
     * Scale here is 2^(18 - zoom) metres per pixel, so zoom 18 gives 1 metre per pixel and zoom 12
     * gives 64. toScreen and fromScreen project flat around the centre, narrowing longitude by the
     * cosine of the centre's latitude, whereas Baidu's real map uses a Mercator projection.
     */
    private double metresPerPixel() {
        return Math.pow(2, 18 - map.status.zoom);
    }

    PointF toScreen(LatLng point) {
        LatLng c = map.status.target;
        double mpp = metresPerPixel();
        return new PointF(
                (float) (getWidth() / 2.0 + (point.longitude - c.longitude) * METRES_PER_DEGREE
                        * Math.cos(Math.toRadians(c.latitude)) / mpp),
                (float) (getHeight() / 2.0 - (point.latitude - c.latitude) * METRES_PER_DEGREE / mpp));
    }

    LatLng fromScreen(float x, float y) {
        LatLng c = map.status.target;
        double mpp = metresPerPixel();
        return new LatLng(c.latitude - (y - getHeight() / 2.0) * mpp / METRES_PER_DEGREE,
                c.longitude + (x - getWidth() / 2.0) * mpp
                        / (METRES_PER_DEGREE * Math.cos(Math.toRadians(c.latitude))));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (window != null && window.view.getParent() == this) {
            PointF p = toScreen(window.position);
            int w = window.view.getMeasuredWidth(), h = window.view.getMeasuredHeight();
            int l = (int) p.x - w / 2, t = (int) p.y + window.yOffset - h;
            window.view.layout(l, t, l + w, t + h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }

    private void tap(float x, float y) {
        for (Overlay overlay : new ArrayList<Overlay>(map.overlays)) {
            if (overlay instanceof Marker && near(toScreen(((Marker) overlay).getPosition()), x, y)) {
                if (map.markerClickListener != null) {
                    map.markerClickListener.onMarkerClick((Marker) overlay);
                }
                return;
            }
        }
        if (map.mapClickListener == null) {
            return;
        }
        // Only the places of PlaceTable count as POIs in this stub, where Baidu's real map taps
        // its own POI data.
        for (PoiInfo place : PlaceTable.PLACES) {
            if (near(toScreen(place.location), x, y)) {
                map.mapClickListener.onMapPoiClick(new MapPoi(place.name, place.location));
                return;
            }
        }
        map.mapClickListener.onMapClick(fromScreen(x, y));
    }

    private boolean near(PointF p, float x, float y) {
        return Math.hypot(p.x - x, p.y - y) <= touchSlop;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            tap(e.getX(), e.getY());
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            LatLng point = fromScreen(e.getX(), e.getY());
            if (map.getUiSettings().zoomGestures) {
                map.setMapStatus(MapStatusUpdateFactory.zoomTo(map.status.zoom + 1));
            }
            if (map.mapDoubleClickListener != null) {
                map.mapDoubleClickListener.onMapDoubleClick(point);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (map.mapLongClickListener != null) {
                map.mapLongClickListener.onMapLongClick(fromScreen(e.getX(), e.getY()));
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            if (map.getUiSettings().scrollGestures) {
                map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
                        fromScreen(getWidth() / 2f + dx, getHeight() / 2f + dy), map.status.zoom));
            }
            return true;
        }
    }
}
