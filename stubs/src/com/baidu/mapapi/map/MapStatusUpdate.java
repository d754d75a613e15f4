/*
 * Stand-in for the Baidu map SDK's camera change: a new centre and/or zoom, or a span to fit.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    /** The status after this change, on a view of the given size in pixels. */
    MapStatus applyTo(MapStatus current, int width, int height) {
        if (bounds != null) {
            LatLng center = bounds.getCenter();
            double spanX = (bounds.northeast.longitude - bounds.southwest.longitude)
                    * MapView.METRES_PER_DEGREE * Math.cos(Math.toRadians(center.latitude));
            double spanY = (bounds.northeast.latitude - bounds.southwest.latitude) * MapView.METRES_PER_DEGREE;
            double metresPerPixel = Math.max(spanX / Math.max(width, 256), spanY / Math.max(height, 256));
            return new MapStatus(center, (float) (18 - Math.log(metresPerPixel) / Math.log(2)));
        }
        return new MapStatus(target != null ? target : current.target, Float.isNaN(zoom) ? current.zoom : zoom);
    }
}
