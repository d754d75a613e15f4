/*
 * Stand-in for the Baidu search SDK's forward geocode result (the callers ask for none).
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
