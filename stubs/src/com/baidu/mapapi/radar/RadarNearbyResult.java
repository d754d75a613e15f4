/*
 * Stand-in for the Baidu radar SDK's nearby search result: one page of users, nearest first.
 */
package com.baidu.mapapi.radar;

import java.util.ArrayList;
import java.util.List;

public class RadarNearbyResult {
    public List<RadarNearbyInfo> infoList = new ArrayList<RadarNearbyInfo>();
}
