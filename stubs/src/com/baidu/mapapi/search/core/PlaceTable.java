/*
 * Part of the Baidu SDK stand-ins, standing in for Baidu's place data: the few places that the
 * map shows as POIs and that the geocoder and suggestion search answer from.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fifteen fixed places, ten with city Beijing and five with Shanghai, are all the place data these
 * stubs answer from, where Baidu's real SDK answers from its servers.
 */
public final class PlaceTable {
    public static final List<PoiInfo> PLACES;

    static {
        List<PoiInfo> places = new ArrayList<PoiInfo>();
        add(places, "天安门广场", "北京市东城区东长安街", "北京市", 39.9094, 116.4040);
        add(places, "王府井百货大楼", "北京市东城区王府井大街255号", "北京市", 39.9179, 116.4177);
        add(places, "北京站", "北京市东城区毛家湾胡同甲13号", "北京市", 39.9093, 116.4339);
        add(places, "北京西站", "北京市丰台区莲花池东路118号", "北京市", 39.9011, 116.3280);
        add(places, "北京南站", "北京市丰台区永外大街车站路12号", "北京市", 39.8711, 116.3853);
        add(places, "国贸商城", "北京市朝阳区建国门外大街1号", "北京市", 39.9137, 116.4663);
        add(places, "三里屯太古里", "北京市朝阳区三里屯路19号", "北京市", 39.9376, 116.4597);
        add(places, "中关村广场购物中心", "北京市海淀区中关村大街15号", "北京市", 39.9838, 116.3162);
        add(places, "颐和园", "北京市海淀区新建宫门路19号", "北京市", 40.0000, 116.2755);
        add(places, "首都国际机场T3航站楼", "北京市顺义区首都机场路", "北京市", 40.0555, 116.6171);
        add(places, "人民广场", "上海市黄浦区人民大道120号", "上海市", 31.2317, 121.4752);
        add(places, "南京东路步行街", "上海市黄浦区南京东路", "上海市", 31.2384, 121.4801);
        add(places, "东方明珠广播电视塔", "上海市浦东新区世纪大道1号", "上海市", 31.2397, 121.4998);
        add(places, "上海火车站", "上海市静安区秣陵路303号", "上海市", 31.2497, 121.4557);
        add(places, "上海虹桥站", "上海市闵行区申贵路1500号", "上海市", 31.1940, 121.3201);
        PLACES = Collections.unmodifiableList(places);
    }

    private static void add(List<PoiInfo> places, String name, String address, String city,
            double lat, double lon) {
        PoiInfo place = new PoiInfo();
        place.name = name;
        place.address = address;
        place.city = city;
        place.location = new LatLng(lat, lon);
        places.add(place);
    }

    private PlaceTable() {
    }
}
