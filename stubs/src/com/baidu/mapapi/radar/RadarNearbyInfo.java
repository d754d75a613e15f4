/*
 * Stand-in for the Baidu radar SDK's nearby user: who, where, how far (metres), their comments.
 */
package com.baidu.mapapi.radar;

import com.baidu.mapapi.model.LatLng;

public class RadarNearbyInfo {
    public String userID;
    public LatLng pt;
    public int distance;
    public String comments;
}
