/*
 * Shows a map centred on the device's position, lets the user pick a start point and names that
 * point by reverse geocoding. onCreateView builds the views, starts a location client that reports
 * every 5000 ms and wires listeners. The first fix and any tap, long press or double tap store a
 * point in startLL and call updateStartPoint. That method replaces the map's overlays with a
 * marker and sends an asynchronous reverse-geocode request. The answer, in
 * onGetReverseGeoCodeResult, fills the shared popup view and shows it as an info window. Posted
 * Message events swap the filter icon, and onDestroyView stops event delivery and location
 * updates.
 */
package net.galtenex.ecx.Fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import net.galtenex.ecx.Activity.Main1Activity;
import net.galtenex.ecx.MessageConstant;
import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.TLog;
import net.galtenex.ecx.View.A0_RequestListView;
import net.galtenex.ecx.View.A0_ServiceView;

public class HomeFragment extends Fragment implements
		OnGetGeoCoderResultListener {
	private TextView mTitle;
	private ImageView mMenu;
	private ImageView mSearch;
	private ImageView mFilter;
	private View view;
	private A0_RequestListView mHomeDemand;
	private A0_ServiceView mA0ServiceView;

	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings uiSettings;
	boolean isFirstLoc = true;// 是否首次定位

	private TextView startAddressTv;
	private ImageView selectAddressIv;
	private RelativeLayout popupWindowRl;

	private GeoCoder mBaiduSearch;
	private LatLng startLL;
	private InfoWindow popupOverlay;
	private List<PoiInfo> poiInfos = new ArrayList<PoiInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before initEvent, which attaches listeners to the menu icon, popup
		// icon and map that initView looks up.
		view = inflater.inflate(R.layout.fragment_home, null);
		initView();
		initData();
		initEvent();
		return view;
	}

	// 初始化控件
	private void initView() {
		mMenu = (ImageView) view.findViewById(R.id.home_menu);
		mTitle = (TextView) view.findViewById(R.id.home_title);
		mSearch = (ImageView) view.findViewById(R.id.home_search);
		mFilter = (ImageView) view.findViewById(R.id.home_filter);

		mMapView = (MapView) view.findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setCompassEnabled(true);
		// Enabling the my-location layer lets setMyLocationData in the listener draw the device's
		// position.
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.showZoomControls(false);

		// The popup is inflated once and reused for every info window; the reverse-geocode handler
		// only changes its address text.
		popupWindowRl = (RelativeLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.map_popup_window, null);
		startAddressTv = (TextView) popupWindowRl
				.findViewById(R.id.start_address_tv);
		selectAddressIv = (ImageView) popupWindowRl
				.findViewById(R.id.select_start_address_iv);

	}

	// 初始化数据
	private void initData() {
		mLocClient = new LocationClient(getActivity());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// With a 5000 ms span, onReceiveLocation keeps firing until the client is stopped in
		// onDestroyView, updating the position dot each time.
		option.setScanSpan(5000);
		option.setIsNeedLocationDescribe(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	// 初始化事件
	private void initEvent() {
		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((Main1Activity) getActivity()).showLeft();
			}
		});

		selectAddressIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TLog.log("select address on click ...");
			}
		});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				// POI taps do not move the start point here; only onMapClick below sets it.
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				TLog.log(" baidu map on click");
				startLL=point;
				updateStartPoint();
			}
		});

		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng point) {
				startLL=point;
				updateStartPoint();
			}
		});

		mBaiduMap.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {

			@Override
			public void onMapDoubleClick(LatLng point) {
				startLL=point;
				updateStartPoint();
			}
		});

		// Answers to reverseGeoCode requests come back to this fragment's
		// onGetReverseGeoCodeResult; onGetGeoCodeResult stays empty because only reverse lookups
		// are sent.
		mBaiduSearch = GeoCoder.newInstance();
		mBaiduSearch.setOnGetGeoCodeResultListener(this);

		// Setting a second click listener on the same icon replaces the logging one set earlier,
		// so a click runs this empty handler.
		selectAddressIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// The check keeps a recreated view from registering the same fragment twice; onDestroyView
		// unregisters it behind the matching check.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	// onEvent 方法必须为 public .参数结构与发送Msg的结构一致
	public void onEvent(Object ob) {
		// Every event posted to this subscriber must be a Message, or the cast throws.
		// SHOW_SEARCH_VIEW shows the close icon, HIDE_SEARCH_VIEW restores the filter icon, and
		// other values are ignored.
		Message meg = (Message) ob;
		if (meg.what == MessageConstant.SHOW_SEARCH_VIEW) {
			mFilter.setImageResource(R.drawable.b2_close);
		} else if (meg.what == MessageConstant.HIDE_SEARCH_VIEW) {
			mFilter.setImageResource(R.drawable.b1_icon_filter);
		}
	}

	@Override
	public void onDestroyView() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		// The client started with this view stops with it; a new view starts its own.
		mLocClient.stop();
		super.onDestroyView();
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix moves the camera, to two levels below the map's maximum zoom, and
			// sets the start point. Later fixes update just the position dot, so a point the user
			// picked is not overwritten.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll,
						mBaiduMap.getMaxZoomLevel() - 2);
				mBaiduMap.animateMapStatus(u);
				startLL = ll;
				updateStartPoint();
			}
		}

		/**
		 * This is empty, so POI callbacks from the location client are ignored.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	
	private void updateStartPoint(){
		// Every caller in this class sets startLL first, so the toast branch is reached only if
		// that ordering changes.
		if(startLL==null){
			Toast.makeText(getActivity(), "startLL cannot be null", Toast.LENGTH_LONG).show();
		}
		else{
			// clear() removes the earlier marker and any open info window before the new marker is
			// added, so the map holds at most one start marker. The reverse-geocode answer arrives
			// later and adds the popup back.
			mBaiduMap.clear();
			mBaiduSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(startLL));
		    mBaiduMap.addOverlay(new MarkerOptions().position(startLL).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
		}
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

		// A null or failed result leaves the previous address text in the popup and only shows an
		// error toast.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			poiInfos.clear();
			poiInfos.addAll(result.getPoiList());
			// The first POI's name is preferred over the formatted address; when the POI list is
			// empty the address is shown.
			if (poiInfos.size() > 0) {
				startAddressTv.setText(poiInfos.get(0).name);
			} else {
				startAddressTv.setText(result.getAddress());
			}

			LatLng pt = result.getLocation();
			// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
			InfoWindow mInfoWindow = new InfoWindow(popupWindowRl, pt, -47);
			// 显示InfoWindow
			mBaiduMap.showInfoWindow(mInfoWindow);
			Toast.makeText(getActivity(), result.getAddress(),
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(getActivity(), "抱歉，未能找到结果", Toast.LENGTH_LONG)
					.show();
		}
	}
}
