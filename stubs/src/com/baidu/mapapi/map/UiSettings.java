/*
 * Stand-in for the Baidu map SDK's gesture and control switches.
 */
package com.baidu.mapapi.map;

public class UiSettings {
    boolean scrollGestures = true;
    boolean zoomGestures = true;

    /** The stand-in draws no compass. */
    public void setCompassEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }
}
