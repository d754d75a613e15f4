/*
 * Stand-in for the Baidu radar SDK's own-position upload.
 */
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarUploadInfo {
    public LatLng pt;
    public String comments;
}
