/*
 * Stand-in for the Baidu map SDK's drawn item (marker or line) on a BaiduMap.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
    BaiduMap map;

    /** Takes this item off the map it was added to. */
    public void remove() {
        if (map != null) {
            map.overlays.remove(this);
        }
    }
}
