/*
 * Lets the user pick a start point on a Baidu map and shows a place name for it in a popup above a
 * marker. The location client reports a fix every 5 seconds. The first fix centres the map and
 * becomes the start point. Map taps, long presses, double taps, POI taps and the back-to-centre
 * button also set the start point. Every change to startLL goes through updateStartLocation, which
 * redraws the marker and starts an asynchronous reverse geocode. onGetReverseGeoCodeResult then
 * picks the text for mBuilding and shows the popup. The fields shared across these callbacks are
 * startLL, mBuilding, onlyAddress and isFirstLoc.
 */
package net.galtenex.ecx.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.TLog;

public class ChooseAddressActivity extends BaseActivity implements View.OnClickListener, OnGetGeoCoderResultListener {
    private Context mContext;
    private ImageView mBackcenter;

    /**
     * Stays true until the first fix arrives; it gates both the one-time centring in the listener
     * and the back-to-centre button.
     */
    boolean isFirstLoc = true;  //是否第一次
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private UiSettings uiSettings;
    /**
     * The currently chosen point; updateStartLocation marks it and onGetReverseGeoCodeResult
     * anchors the popup to it.
     */
    private LatLng startLL;
    public MyLocationListenner myListener = new MyLocationListenner();
    private LocationClient mLocClient;
    /**
     * These two are overwritten on every fix, so the back-to-centre button always uses the most
     * recent one.
     */
    private double mCurrentLantitude;
    private double mCurrentLongitude;

    /**
     * Created in initEvent; updateStartLocation calls reverseGeoCode on it, so it must exist
     * before any start point is set.
     */
    private GeoCoder mBaiduSearch;
    /**
     * Set by a POI tap so that the next reverse-geocode result keeps the POI name in mBuilding
     * instead of replacing it. It is cleared once that result arrives, found or not.
     */
    private boolean onlyAddress;
    /**
     * The text shown in the popup, taken from a POI tap or from the reverse-geocode result.
     */
    private String mBuilding;
    /**
     * Inflated once in initview and reused as the content of every InfoWindow shown.
     */
    private RelativeLayout popupWindowRl;
    private TextView startAddressTv;
    private ImageView selectAddressIv;
    private ProgressBar popupPb;
    private LinearLayout popupTextLl;
    private InfoWindow popupOverlay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseaddress);
        mContext = this;
        initview();
        initdata();
        initEvent();

    }

    private void initview() {
        //地图初始化
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        float maxZoomLevel = mBaiduMap.getMaxZoomLevel();
        // Two levels below the maximum zoom; the first fix and the back-to-centre button use the
        // same offset.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(maxZoomLevel - 2));//设置地图缩放级别
        //地图控件初始化
        uiSettings = mBaiduMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        //开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        mMapView.showZoomControls(false);

        // Inflated without a parent because it is only ever displayed inside a map InfoWindow, not
        // in the activity layout.
        popupWindowRl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.map_popup_window, null);
        startAddressTv = (TextView) popupWindowRl.findViewById(R.id.start_address_tv);
        selectAddressIv = (ImageView) popupWindowRl.findViewById(R.id.select_start_address_iv);
        popupPb = (ProgressBar) popupWindowRl.findViewById(R.id.progressbar);
        popupTextLl = (LinearLayout) popupWindowRl.findViewById(R.id.linearlayout);

        mBackcenter =(ImageView) findViewById(R.id.iv_backcenter);
        mBackcenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the latest fix stored by the location listener and makes it the start point
                // again; before the first fix there is none.
                if (isFirstLoc) {
                    return;
                }
                LatLng ll = new LatLng(mCurrentLantitude,mCurrentLongitude);
                float maxZoomLevel = mBaiduMap.getMaxZoomLevel();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,maxZoomLevel - 2);
                mBaiduMap.animateMapStatus(u);
                startLL = ll;
                updateStartLocation();
            }
        });

    }

    private void initdata() {
        // 定位初始化
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A 5000 ms scan span makes the client keep delivering fixes, not just one.
        option.setScanSpan(5000);
        option.setIsNeedLocationDescribe(true);
        mLocClient.setLocOption(option);
        // From here on, fixes reach MyLocationListenner.onReceiveLocation.
        mLocClient.start();

    }

    @Override
    protected void onDestroy() {
        // The fixes, the map and the lookups end with the screen.
        mLocClient.stop();
        mMapView.onDestroy();
        mBaiduSearch.destroy();
        super.onDestroy();
    }

    private void initEvent() {
        // Each gesture below replaces startLL and reruns updateStartLocation. A POI tap
        // additionally presets mBuilding to the POI name and sets onlyAddress, so the lookup
        // result keeps that name.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                TLog.log(" baidu map on click");
                startLL = latLng;
                updateStartLocation();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                onlyAddress = true;
                startLL = mapPoi.getPosition();
                mBuilding = mapPoi.getName();
                updateStartLocation();
                return false;
            }
        });
        mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                startLL = point;
                updateStartLocation();
            }
        });
        mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {

            @Override
            public void onMapDoubleClick(LatLng point) {
                startLL = point;
                updateStartLocation();
            }
        });

        mBaiduMap.setOnPolylineClickListener(new BaiduMap.OnPolylineClickListener() {
            @Override
            public boolean onPolylineClick(Polyline polyline) {

                return false;
            }
        });


        //逆地址解析
        mBaiduSearch = GeoCoder.newInstance();
        // This activity receives both geocoder callbacks, but only the reverse-geocode one does
        // any work.
        mBaiduSearch.setOnGetGeoCodeResultListener(this);
        selectAddressIv.setOnClickListener(this);
        popupTextLl.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {

    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }
    /**
     * Clears every overlay first so only one start marker is on the map, then requests the address
     * and adds the icon_st marker at startLL. The popup appears later, when the lookup returns.
     */
    private void updateStartLocation(){
        if (startLL == null) {
            Toast.makeText(mContext, "startLL cannot be null", Toast.LENGTH_LONG).show();
        } else {
            mBaiduMap.clear();
            mBaiduSearch.reverseGeoCode(new ReverseGeoCodeOption().location(startLL));
            OverlayOptions ooA = new MarkerOptions()
                    .position(startLL)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_st));
            mBaiduMap.addOverlay(ooA);
        }
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        // On a null or failed result, only a toast is shown. Resetting onlyAddress here makes the
        // next non-POI tap take its name from the lookup again.
        if (result == null||result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(mContext, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
            onlyAddress = false;
            return;
        }
        if (result.getPoiList() == null) {
            Toast.makeText(mContext, "无法识别该地点", Toast.LENGTH_LONG).show();
            onlyAddress = false;
        } else {
            // Normal case: the first nearby POI's name wins, and the formatted address is the
            // fallback. With POIs [A, B], the popup says A; with an empty list, it shows the
            // address.
            if (!onlyAddress) {
                if (result.getPoiList().size() > 0) {
                    mBuilding = result.getPoiList().get(0).name;
                } else {
                    mBuilding = result.getAddress();
                }
            } else {
                onlyAddress = false;
            }
            // The old popup is hidden before the new one is shown. The -47 y-offset lifts the new
            // popup above the anchor point so it sits over the marker.
            mBaiduMap.hideInfoWindow();
            if (startLL != null) {
                startAddressTv.setText(mBuilding);
                mBaiduMap.showInfoWindow(new InfoWindow(popupWindowRl, startLL, -47));
            }
        }
    }


    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every fix updates the location dot and the stored coordinates. Only the first fix
            // moves the camera and becomes the start point.
            if (location == null || mMapView == null)
                return;

            // Direction is fixed at 0, so the location dot shows no heading.
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(0).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);

            mCurrentLantitude = location.getLatitude();
            mCurrentLongitude = location.getLongitude();

            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());

                float maxZoomLevel = mBaiduMap.getMaxZoomLevel();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,maxZoomLevel - 2);
                mBaiduMap.animateMapStatus(u);
                startLL = ll;
                updateStartLocation();
            }
        }


        public void onReceivePoi(BDLocation bdLocation) {

        }
    }


}
