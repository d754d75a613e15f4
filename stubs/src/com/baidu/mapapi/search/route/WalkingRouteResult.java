/*
 * Stand-in for the Baidu search SDK's walking route result (the callers ask for none).
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class WalkingRouteResult extends SearchResult {
}
