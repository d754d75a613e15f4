/*
 * Stand-in for the Baidu map SDK sample's driving route overlay: the route's line and its start
 * and end markers, with the marker icons that a subclass may supply.
 */
package com.com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DrivingRouteOverlay extends OverlayManager {
    private DrivingRouteLine route;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine route) {
        this.route = route;
    }

    /** Start marker icon; null draws the map's plain marker. */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /** End marker icon; null draws the map's plain marker. */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        LatLng start = route.getStarting().getLocation();
        LatLng end = route.getTerminal().getLocation();
        options.add(new PolylineOptions().points(Arrays.asList(start, end)));
        options.add(new MarkerOptions().position(start).icon(getStartMarker()));
        options.add(new MarkerOptions().position(end).icon(getTerminalMarker()));
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
