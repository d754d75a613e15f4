/*
 * Stand-in for the Baidu location SDK's request settings.
 */
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    int scanSpan;

    /** GPS when true, otherwise the network provider. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** The stand-in's map, search and location all share one coordinate system. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between fixes handed on; below 1000 only the fix known at start is handed on. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** BDLocation carries no place description here. */
    public void setIsNeedLocationDescribe(boolean need) {
    }
}
