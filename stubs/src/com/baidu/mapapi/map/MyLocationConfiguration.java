/*
 * Stand-in for the Baidu map SDK's my-location layer settings (mode, heading shown, own icon). The
 * stand-in draws no such layer, so it keeps none of them.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
