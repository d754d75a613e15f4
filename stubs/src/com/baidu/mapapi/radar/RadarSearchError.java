/*
 * Stand-in for the Baidu radar SDK's outcome codes.
 */
package com.baidu.mapapi.radar;

public enum RadarSearchError {
    RADAR_NO_ERROR, RADAR_NO_RESULT, RADAR_PARAMS_ERROR
}
