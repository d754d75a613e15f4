/*
 * Stand-in for the Baidu map SDK's marker image. The stand-in draws no markers, so it keeps no image.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
}
