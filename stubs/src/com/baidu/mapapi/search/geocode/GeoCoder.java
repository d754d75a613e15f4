/*
 * Stand-in for the Baidu search SDK's geocoder, answering from the stand-in's place table: a point
 * gets the address and city of the nearest place (none beyond 50 km) and the places within 2 km.
 * Answers arrive later on the main thread, as from a server.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {
    private static final double CITY_RANGE = 50000;
    private static final double NEARBY = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        List<PoiInfo> places = new ArrayList<PoiInfo>(PlaceTable.PLACES);
        if (option.location != null) {
            final LatLng point = option.location;
            places.sort(Comparator.comparingDouble(place -> DistanceUtil.getDistance(point, place.location)));
        }
        if (option.location == null || DistanceUtil.getDistance(option.location, places.get(0).location) > CITY_RANGE) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.address = places.get(0).address;
            result.addressDetail.city = places.get(0).city;
            result.poiList = new ArrayList<PoiInfo>();
            for (PoiInfo place : places) {
                if (DistanceUtil.getDistance(option.location, place.location) <= NEARBY) {
                    result.poiList.add(place);
                }
            }
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
    }

    /** Later answers are dropped. */
    public void destroy() {
        listener = null;
    }
}
