/*
 * Stand-in for the Baidu map SDK's drawn item (marker or line) on a BaiduMap.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
