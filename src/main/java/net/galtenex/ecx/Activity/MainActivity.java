/*
 * Runs the main booking screen: a map on which the user sets a start point and picks a
 * destination, which then turns into a priced order request passed to CallcarActivity. A start
 * point comes from the first location fix, a map tap, a POI tap, a long or double tap, the
 * recentre button or an address pick. Each time, updateStartLocation redraws the start marker,
 * reverse geocodes the point to fill the address popup and requests nearby radar users, whose
 * markers onGetNearbyInfoList adds. A destination pick starts a driving search, and its route
 * result is priced by service type before the order screen opens. A side menu, an unread-message
 * icon and a double-press back exit complete the screen.
 */
package net.galtenex.ecx.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.Utils.Utils;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarNearbySearchOption;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.radar.RadarUploadInfo;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.com.baidu.mapapi.overlayutil.OverlayManager;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.special.ResideMenu.ResideMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.galtenex.ecx.EcxApplication;
import net.galtenex.ecx.Model.MessageUnreadCountModel;
import net.galtenex.ecx.Model.PriceModel;
import net.galtenex.ecx.Protocol.LOCATION;
import net.galtenex.ecx.Protocol.PRICECONFIG;
import net.galtenex.ecx.Protocol.PRICESBASE;
import net.galtenex.ecx.Protocol.PRICESEXT;
import net.galtenex.ecx.Protocol.USER;
import net.galtenex.ecx.Protocol.messageunread_countResponse;
import net.galtenex.ecx.Protocol.orderpublishRequest;
import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.PriceUtils;
import net.galtenex.ecx.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity acts as listener for the geocoder, view clicks, route planning, radar search and
 * the network models, so every async result lands in a method of this class and shares its fields.
 */
public class MainActivity extends FragmentActivity implements
		OnGetGeoCoderResultListener, View.OnClickListener,
		OnGetRoutePlanResultListener, RadarSearchListener, BusinessResponse {
	/**
	 * The map view gets the activity's resume, pause and destroy calls forwarded in onResume,
	 * onPause and onDestroy.
	 */
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private UiSettings uiSettings;
	/**
	 * Set only by a POI tap and cleared by the next reverse geocode result.
	 */
	private boolean onlyAddress;
	/**
	 * Overwritten on every location fix and read by the recentre button, so they always hold the
	 * latest fix rather than the chosen start.
	 */
	private double mCurrentLantitude, mCurrentLongitude;

	/**
	 * Started in initData and stopped in onDestroy.
	 */
	private LocationClient mLocClient;

	private EditText targetAddressEt;
	/**
	 * startLL is the current pickup point that every start update redraws around. targetLL is set
	 * only by a destination pick and read by the route result.
	 */
	private LatLng targetLL, startLL;
	/**
	 * mCity, mAddress and mBuilding describe the start point. They are filled by a reverse geocode
	 * or a start pick, passed to the address search screen and copied into the order's starting
	 * location.
	 */
	private String targetBuilding, targetAddress, mCity, mAddress, mBuilding;
	private ImageView dacheIv, zucheIv, daijiaIv, selectAddressIv, mbackcenter;
	private TextView startAddressTv, dacheTv, zucheTv, daijiaTv;
	private GeoCoder mBaiduSearch;
	/**
	 * Inflated once and reused as the content of every start info window, so its text view and
	 * clickable parts stay bound to this activity's click listener.
	 */
	private RelativeLayout popupWindowRl;
	private LinearLayout popupTextLl;

	private InfoWindow popupOverlay;
	private ProgressBar popupPb;

	/**
	 * Cleared by the first location fix. Until then the recentre button does nothing, and the
	 * first fix is the only one that moves the camera.
	 */
	boolean isFirstLoc = true;
	/**
	 * Read by the route overlay's marker getters and never changed in this class, so those getters
	 * return null.
	 */
	boolean useDefaultIcon = false;

	/**
	 * Index of the highlighted service option, 0 to 2, compared in switchRadio to skip redundant
	 * redraws.
	 */
	private int currentRadio = 0;

	/**
	 * 公共的ImageLoader实例
	 */
	protected ImageLoader publicImageLoader = ImageLoader.getInstance();

	/**
	 * Of these three, only route is assigned, to the first driving line of a route result.
	 */
	OverlayManager routeOverlay = null;
	RoutePlanSearch mSearch = null; // 搜索模块
	RouteLine route = null;

	/**
	 * An empty user ID is given to the radar manager in initView.
	 */
	private String userID = "";
	/**
	 * Stays 0, so nearby searches always ask for the first page of results.
	 */
	private int pageIndex = 0;// 页码

	/**
	 * These icons are shared by all nearby markers. carIcon is used for service type 1 and
	 * personIcon for type 2.
	 */
	BitmapDescriptor carIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_car);
	BitmapDescriptor personIcon = BitmapDescriptorFactory
			.fromResource(R.drawable.ic_person);
	private String userComment = "";

	private int type = 1;// 业务类型，默认1 即打车

	/**
	 * Start out empty and are replaced from the stored price config on each route result. If that
	 * JSON fails to parse, the lists from an earlier parse are kept.
	 */
	private List<PRICESBASE> pricesbases = new ArrayList<PRICESBASE>();
	private List<PRICESEXT> pricesexts = new ArrayList<PRICESEXT>();

	// 从价格配置读取的基础价与附加价
	private int start;
	/**
	 * These price fields take entries 0 to 3 of the base and extra price lists in
	 * onGetDrivingRouteResult.
	 */
	private int min;
	private int time;
	private int distance;
	private int outReductionone;
	private int outReductiontwo;
	private int nightone;
	private int nighttwo;

	/**
	 * 侧边栏功能
	 */

	private ResideMenu resideMenu;
	private ImageView leftBtn;
	private ImageView rightBtn;
	private MainActivity mContext;
	private ImageView mAvatar;
	private TextView mUserName;
	private LinearLayout mOrder, mWallet, mMessage, mRecommend, mDriver, mAbout,
			mSet;
	private SharedPreferences mShared;
	private USER mUser;
	private PRICECONFIG priceconfig;

	/**
	 * Tints the status and navigation bars while the side menu is open and turns the tint off when
	 * it closes.
	 */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
			SystemBarTintManager tintManager = new SystemBarTintManager(
					mContext);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setNavigationBarTintEnabled(true);
		}

		@Override
		public void closeMenu() {
			SystemBarTintManager tintManager = new SystemBarTintManager(
					mContext);
			tintManager.setStatusBarTintEnabled(false);
			tintManager.setNavigationBarTintEnabled(false);
		}
	};

	/**
	 * Armed by the first back press and cleared by the handler below, giving the back key a
	 * two-press window to exit.
	 */
	private boolean isExit = false;
	/**
	 * Any delayed message it receives disarms the exit window. onKeyDown posts one 3000 ms after
	 * arming.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order of the setup calls matters. setUpMenu must run before initView, which
		// registers the map as an ignored view on resideMenu. initEvent creates the geocoder that
		// updateStartLocation calls.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = MainActivity.this;
		SystemBarTintManager tintManager = new SystemBarTintManager(
				MainActivity.this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setNavigationBarTintEnabled(true);
		setUpMenu();
		initView();
		initData();
		initEvent();
		// Built here but only connected in onStart and disconnected in onStop.
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	/**
	 * Binds the views, sets the map to two levels below its maximum zoom, and inflates the start
	 * popup. It also creates the route search and registers for radar, price and unread-count
	 * results.
	 */
	private void initView() {

		targetAddressEt = (EditText) findViewById(R.id.destination_et);
		dacheIv = (ImageView) findViewById(R.id.radio_dache_iv);
		zucheIv = (ImageView) findViewById(R.id.radio_zuche_iv);
		daijiaIv = (ImageView) findViewById(R.id.radio_daijia_iv);

		dacheTv = (TextView) findViewById(R.id.radio_dache_tv);
		zucheTv = (TextView) findViewById(R.id.radio_zuche_tv);
		daijiaTv = (TextView) findViewById(R.id.radio_daijia_tv);

		mbackcenter = (ImageView) findViewById(R.id.iv_backcenter);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		// Keeps map drags from being taken as swipes by the side menu, which receives every touch
		// through dispatchTouchEvent.
		resideMenu.addIgnoredView(mMapView);

		mBaiduMap = mMapView.getMap();
		float maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(maxZoomLevel-2));

		uiSettings = mBaiduMap.getUiSettings();
		uiSettings.setCompassEnabled(true);
		mBaiduMap.setMyLocationEnabled(true);

		mMapView.showZoomControls(false);

		// Inflated without a parent because an InfoWindow displays it, not the activity layout.
		popupWindowRl = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.map_popup_window, null);
		startAddressTv = (TextView) popupWindowRl
				.findViewById(R.id.start_address_tv);
		selectAddressIv = (ImageView) popupWindowRl
				.findViewById(R.id.select_start_address_iv);
		popupPb = (ProgressBar) popupWindowRl.findViewById(R.id.progressbar);
		popupTextLl = (LinearLayout) popupWindowRl
				.findViewById(R.id.linearlayout);

		// Driving results come back through onGetDrivingRouteResult, since this activity is the
		// listener.
		mSearch = RoutePlanSearch.newInstance();
		mSearch.setOnGetRoutePlanResultListener(this);

		// 设置周边雷达的监听者
		RadarSearchManager.getInstance().addNearbyInfoListener(this);
		// 设置用户标识
		RadarSearchManager.getInstance().setUserID(userID);
		// 上传自己的位置信息
		RadarUploadInfo info = new RadarUploadInfo();
		info.comments = userComment;
		info.pt = startLL;
		RadarSearchManager.getInstance().uploadInfoRequest(info);

		// The price request goes out once here. onGetDrivingRouteResult reads the config from
		// shared preferences under "price_config" rather than from this model.
		priceModel = new PriceModel(this);
		priceModel.addResponseListener(this);
		priceModel.getprice();

		// Only the listener is registered here. The unread-count request is sent on each onResume.
		messageUnreadCountModel = new MessageUnreadCountModel(this);
		messageUnreadCountModel.addResponseListener(this);

	}

	// 更新开始的位置
	private void updateStartLocation() {
		// Callers reach this before the first fix only when startLL has not been set, such as a
		// service switch while location is still pending. In that case just a toast shows.
		if (startLL == null) {
			Toast.makeText(mContext, "startLL cannot be null",
					Toast.LENGTH_LONG).show();
		} else {
			// Clearing first removes the old start marker, the nearby markers of the previous type
			// and any route overlay, so only the new search's markers are added back.
			mBaiduMap.clear();
			mBaiduSearch.reverseGeoCode(new ReverseGeoCodeOption()
					.location(startLL));

			OverlayOptions ooB = new MarkerOptions().position(startLL).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_st));
			mBaiduMap.addOverlay(ooB);

			// Asks for up to 11 radar users within a 2500 m radius of the start, always page 0.
			// Markers are added when onGetNearbyInfoList runs.
			RadarNearbySearchOption option = new RadarNearbySearchOption()
					.centerPt(startLL).pageNum(pageIndex).radius(2500)
					.pageCapacity(11);
			RadarSearchManager.getInstance().nearbyInfoRequest(option);
		}
	}

	// 更新起点标记
	private void updateStartPoint() {

		// Redraws only the start marker, with no geocode or nearby search.
		if (startLL == null) {
			Toast.makeText(mContext, "startLL cannot be null",
					Toast.LENGTH_LONG).show();
		} else {
			mBaiduMap.clear();
			OverlayOptions ooB = new MarkerOptions().position(startLL).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_st));
			mBaiduMap.addOverlay(ooB);
		}
	}

	/**
	 * Location updates arrive every 5000 ms in bd09ll coordinates with GPS allowed. Each one goes
	 * to myListener, which must already exist since it is a field initialised with the object.
	 */
	private void initData() {
		// 定位初始化
		mLocClient = new LocationClient(mContext);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(5000);
		option.setIsNeedLocationDescribe(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Every tap gesture sets startLL and calls updateStartLocation. A POI tap also sets
	 * onlyAddress and mBuilding, so the geocode result keeps the POI's name instead of replacing
	 * it.
	 */
	private void initEvent() {
		// 地图监听器设置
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
				// Returning false leaves the map's own POI tap handling active.
				return false;
			}
		});

		mBaiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
			public void onMapLongClick(LatLng point) {
				startLL = point;
				updateStartLocation();
			}
		});

		mBaiduMap
				.setOnMapDoubleClickListener(new BaiduMap.OnMapDoubleClickListener() {
					public void onMapDoubleClick(LatLng point) {
						startLL = point;
						updateStartLocation();
					}
				});

		mBaiduMap
				.setOnPolylineClickListener(new BaiduMap.OnPolylineClickListener() {
					@Override
					public boolean onPolylineClick(Polyline polyline) {
						return false;
					}
				});

		// Reverse geocode results arrive in onGetReverseGeoCodeResult.
		mBaiduSearch = GeoCoder.newInstance();
		mBaiduSearch.setOnGetGeoCodeResultListener(this);

		// The popup's image and text area both lead to the start address picker.
		selectAddressIv.setOnClickListener(this);
		popupTextLl.setOnClickListener(this);
		targetAddressEt.setOnClickListener(this);

		dacheIv.setOnClickListener(this);
		zucheIv.setOnClickListener(this);
		daijiaIv.setOnClickListener(this);
		dacheTv.setOnClickListener(this);
		zucheTv.setOnClickListener(this);
		daijiaTv.setOnClickListener(this);
		mbackcenter.setOnClickListener(this);
	}

	/**
	 * Opens the address search with request code 0 and the current start point, city, address and
	 * building as the search text. onActivityResult reads the pick back.
	 */
	private void selectAddress() {
		Intent intent = new Intent(this, SearchAddressActivity.class);
		// Both pickers need a start point to centre the search, so before a point exists only a
		// waiting toast shows.
		if (startLL == null) {
			Toast.makeText(this, "\u6b63\u5728\u5b9a\u4f4d\u4e2d\uff0c\u8bf7\u7a0d\u7b49\u3002\u3002\u3002", Toast.LENGTH_SHORT).show();
		} else {
			intent.putExtra("lon", startLL.longitude);
			intent.putExtra("lat", startLL.latitude);
			intent.putExtra("city", mCity);
			intent.putExtra("address", mAddress);
			intent.putExtra("search_str", mBuilding);
			intent.putExtra("type", "start");
			mContext.startActivityForResult(intent, 0);
		}
	}

	/**
	 * Same as selectAddress but with request code 1, an empty search text and type "destination".
	 * The result sets the target and starts route planning.
	 */
	private void selectTargetAddress() {
		Intent intent = new Intent(this, SearchAddressActivity.class);
		if (startLL == null) {
			Toast.makeText(this, "\u6b63\u5728\u5b9a\u4f4d\u4e2d\uff0c\u8bf7\u7a0d\u7b49\u3002\u3002\u3002", Toast.LENGTH_SHORT).show();
		} else {
			intent.putExtra("lon", startLL.longitude);
			intent.putExtra("lat", startLL.latitude);
			intent.putExtra("city", mCity);
			intent.putExtra("address", mAddress);
			intent.putExtra("search_str", "");
			intent.putExtra("type", "destination");
			mContext.startActivityForResult(intent, 1);
		}

	}

	/**
	 * 侧边栏初始化
	 */

	private void setUpMenu() {
		//
		// Init the reside menu
		//
		resideMenu = new ResideMenu(this, R.layout.menu_left, -1);
		// The menu views come from the left menu layout, and each clickable row shares the
		// activity's onClick.
		View view = resideMenu.getLeftMenuView();
		// user avatar
		mUserName = (TextView) view.findViewById(R.id.left_userName);
		mAvatar = (ImageView) view.findViewById(R.id.left_avatar);
		// user menu
		mOrder = (LinearLayout) view.findViewById(R.id.left_order);
		mWallet = (LinearLayout) view.findViewById(R.id.left_wallet);
		mMessage = (LinearLayout) view.findViewById(R.id.left_message);
		mRecommend = (LinearLayout) view.findViewById(R.id.left_recommend);
		mDriver = (LinearLayout) view.findViewById(R.id.left_driver);
		mAbout = (LinearLayout) view.findViewById(R.id.left_about);
		mSet = (LinearLayout) view.findViewById(R.id.left_setting);

		mAvatar.setOnClickListener(this);
		mOrder.setOnClickListener(this);
		mWallet.setOnClickListener(this);
		mMessage.setOnClickListener(this);
		mRecommend.setOnClickListener(this);
		mDriver.setOnClickListener(this);
		mAbout.setOnClickListener(this);
		mSet.setOnClickListener(this);

		// Only the left menu is used, so right-swipe opening is turned off.
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);

		resideMenu.setBackground(R.drawable.menu_background);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		leftBtn = (ImageView) findViewById(R.id.title_bar_left_menu);
		leftBtn.setOnClickListener(this);

		rightBtn = (ImageView) findViewById(R.id.title_bar_right_menu);
		rightBtn.setOnClickListener(this);

	}

	/**
	 * All touches go through the reside menu first, which decides whether a gesture drives the
	 * menu or passes on to the views. The map is excluded in initView.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return resideMenu.dispatchTouchEvent(ev);
	}

	/**
	 * All clickable views in the screen, popup and side menu share this handler and are told apart
	 * by view ID.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 个人信息
		case R.id.left_avatar:
			startActivity(new Intent(MainActivity.this, MyInfromationActivity.class));
			resideMenu.closeMenu();
			break;
		case R.id.left_message:
			startActivity(new Intent(MainActivity.this, MessageCenterActivity.class));
			break;
		case R.id.iv_backcenter:
			// This recentres on the last fix, and does nothing before the first fix has arrived.
			if (isFirstLoc) {
				break;
			}
			// Unlike the first fix, this also makes the current position the start point and
			// redraws nearby markers.
			LatLng ll = new LatLng(mCurrentLantitude, mCurrentLongitude);
		    MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, mBaiduMap.getMaxZoomLevel()-2);
		    mBaiduMap.animateMapStatus(u);
		    startLL = ll;
			updateStartLocation();
		    break;

		case R.id.title_bar_left_menu:
			resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
			break;
		case R.id.title_bar_right_menu:
			startActivity(new Intent(MainActivity.this, MessageCenterActivity.class));
			break;
		// The dache and daijia images and labels change the service type and redraw nearby markers
		// with the matching icon. Type 1 uses the car icon and type 2 the person icon. The zuche
		// image and label only change the highlight.
		case R.id.radio_dache_iv:
			switchRadio(0);
			type = 1;
			updateStartLocation();
			break;
		case R.id.radio_zuche_iv:
			switchRadio(1);
			break;
		case R.id.radio_daijia_iv:
			switchRadio(2);
			type = 2;
			updateStartLocation();
			break;
		case R.id.radio_dache_tv:
			switchRadio(0);
			type = 1;
			updateStartLocation();
			break;
		case R.id.radio_zuche_tv:
			switchRadio(1);
			break;
		case R.id.radio_daijia_tv:
			switchRadio(2);
			type = 2;
			updateStartLocation();
			break;
		case R.id.destination_et:
			selectTargetAddress();
			break;
		case R.id.linearlayout:
			selectAddress();
			break;
		case R.id.start_address_tv:
			selectAddress();
			break;
		case R.id.select_start_address_iv:
			selectAddress();
			break;
		case R.id.left_order:
			startActivity(new Intent(MainActivity.this,
					OrderListActivity.class));
			break;
		case R.id.left_wallet:
			startActivity(new Intent(MainActivity.this,
					MyWalletActivity.class));
			break;
		case R.id.left_recommend:
			startActivity(new Intent(MainActivity.this, RecommendActivity.class));
			break;
		case R.id.left_driver:
			startActivity(new Intent(MainActivity.this, DriverRecruitActivity.class));
			break;
		case R.id.left_about:
			startActivity(new Intent(MainActivity.this, AboutActivity.class));
			break;
		case R.id.left_setting:
			startActivity(new Intent(MainActivity.this, SettingActivity.class));

		default:
			break;
		}
	}

	/**
	 * Each return to the screen refreshes the unread icon and reloads the stored user JSON to
	 * update the menu avatar and nickname. A parse failure only logs, which leaves the previous
	 * avatar and name.
	 */
	@Override
	public void onResume() {
		mMapView.onResume();
		messageUnreadCountModel.getMessageUnreadCount();
		super.onResume();
		mShared = getSharedPreferences("user_info", MODE_PRIVATE);
		String userStr = mShared.getString("user", "");
		if (userStr != null) {
			try {
				JSONObject userJson = new JSONObject(userStr);
				mUser = new USER();
				mUser.fromJson(userJson);
				// The avatar comes from the user's thumbnail URL and uses the application's shared
				// head-image display options.
				publicImageLoader.displayImage(mUser.avatar.thumb, mAvatar,
						EcxApplication.options_head);
				mUserName.setText(Utils.replaceBlank(mUser.nickname));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 百度调起定位服务封装类更新定位位置，这时会回调此类的方法
	 * 
	 */

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// The my-location layer is moved on every fix. The direction is a fixed 100.
			MyLocationData locData = new MyLocationData.Builder()
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// 记录经纬度
			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();

			// Only the first fix centres the camera at two levels below maximum zoom and becomes
			// the start point. Later fixes just move the location dot, so a start the user picked
			// is not overwritten.
			if (isFirstLoc) { // 若第一次定位
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, mBaiduMap.getMaxZoomLevel()-2);
				mBaiduMap.animateMapStatus(u);
				startLL = ll;
				updateStartLocation();
				// The own position goes up now: the upload at start had none yet.
				RadarUploadInfo info = new RadarUploadInfo();
				info.comments = userComment;
				info.pt = ll;
				RadarSearchManager.getInstance().uploadInfoRequest(info);
			}

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Only reverse geocoding is requested, so forward results are ignored.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	/**
	 * Fills the start popup for the point last sent by updateStartLocation. A failed lookup or a
	 * missing POI list shows a toast, resets onlyAddress and leaves the popup as it was.
	 */
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(mContext, "\u62b1\u6b49\uff0c\u672a\u80fd\u627e\u5230\u7ed3\u679c", Toast.LENGTH_LONG).show();
			onlyAddress = false;
		}
		else if (result.getPoiList() == null) {
			Toast.makeText(mContext, "\u65e0\u6cd5\u8bc6\u522b\u8be5\u5730\u70b9", Toast.LENGTH_LONG).show();
			onlyAddress = false;
		} else {
			// When the lookup did not come from a POI tap, the building is the nearest POI's name,
			// or the full address if the POI list is empty. After a POI tap the tapped name is
			// kept and the flag is reset.
			if (!onlyAddress) {
				if (result.getPoiList().size() > 0) {
					mBuilding = result.getPoiList().get(0).name;
				} else {
					mBuilding = result.getAddress();
				}
			} else {
				onlyAddress = false;
			}

			mCity = result.getAddressDetail().city;
			mAddress = result.getAddress();
			// The previous window is hidden first so only one popup shows. The new one is anchored
			// at startLL with a y offset of -47.
			mBaiduMap.hideInfoWindow();
			if (startLL != null) {
				startAddressTv.setText(mBuilding);
				InfoWindow mInfoWindow = new InfoWindow(popupWindowRl, startLL,
						-47);
				mBaiduMap.showInfoWindow(mInfoWindow);
			}
		}
	}

	/**
	 * Each option has its own checked image, and the other two show unchecked images whose names
	 * differ by position. For example, going from 0 to 2 sets the daijia image, sets the left and
	 * middle unchecked images and turns only the daijia label green. Choosing the current option
	 * changes nothing.
	 */
	private void switchRadio(int selected) {
		if (selected != currentRadio) {
			switch (selected) {
			case 0:
				dacheIv.setImageResource(R.drawable.dache);
				zucheIv.setImageResource(R.drawable.radio_unchecked);
				daijiaIv.setImageResource(R.drawable.radio_right_unchecked);

				dacheTv.setTextColor(getResources().getColor(R.color.green_141));
				zucheTv.setTextColor(getResources().getColor(R.color.black_61));
				daijiaTv.setTextColor(getResources().getColor(R.color.black_61));

				break;
			case 1:
				dacheIv.setImageResource(R.drawable.radio_left_unchecked);
				zucheIv.setImageResource(R.drawable.zuche);
				daijiaIv.setImageResource(R.drawable.radio_right_unchecked);

				dacheTv.setTextColor(getResources().getColor(R.color.black_61));
				zucheTv.setTextColor(getResources().getColor(R.color.green_141));
				daijiaTv.setTextColor(getResources().getColor(R.color.black_61));

				break;
			case 2:
				dacheIv.setImageResource(R.drawable.radio_left_unchecked);
				zucheIv.setImageResource(R.drawable.radio_unchecked);
				daijiaIv.setImageResource(R.drawable.daijia);

				dacheTv.setTextColor(getResources().getColor(R.color.black_61));
				zucheTv.setTextColor(getResources().getColor(R.color.black_61));
				daijiaTv.setTextColor(getResources().getColor(R.color.green_141));
				break;
			default:
				break;
			}
			currentRadio = selected;
		}

	}

	private GoogleApiClient client;

	/**
	 * Starts a view action on the connected API client for as long as the screen is visible.
	 * onStop ends the same action before disconnecting.
	 */
	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"Main Page",
				Uri.parse("http://rideapp.example/member"),
				Uri.parse("android-app://net.galtenex.ecx/http/rideapp.example/member"));
		AppIndex.AppIndexApi.start(client, viewAction);
	}

	@Override
	public void onStop() {
		super.onStop();

		Action viewAction = Action.newAction(
				Action.TYPE_VIEW,
				"Main Page",
				Uri.parse("http://rideapp.example/member"),
				Uri.parse("android-app://net.galtenex.ecx/http/rideapp.example/member"));
		AppIndex.AppIndexApi.end(client, viewAction);
		client.disconnect();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press arms isExit and posts a message that clears it after 3000 ms. A
		// second press inside that window finishes the activity and resets the push alias. Other
		// keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {
				isExit = true;
				ToastView toast = new ToastView(getApplicationContext(),
						getString(R.string.exit_again));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				// What is sent is the empty message 0 that the handler treats as the end of the
				// window.
				handler.sendEmptyMessageDelayed(0, 3000);
			} else {
				finish();
				EcxApplication.context().setJpushAlias("");
				return false;
			}
		}
		// On a first press the back key reports itself handled, so the default back behaviour,
		// which would finish the activity, does not run.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * A field rather than a local so initData can register it and it stays reachable for the life
	 * of the location client.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Overrides only the start and end marker icons of the driving overlay. It is declared here
	 * and given no instance by this class.
	 */
	private class MyDrivingRouteOverlay extends DrivingRouteOverlay {
		public MyDrivingRouteOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public BitmapDescriptor getStartMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_st);
			}
			return null;
		}

		@Override
		public BitmapDescriptor getTerminalMarker() {
			if (useDefaultIcon) {
				return BitmapDescriptorFactory
						.fromResource(R.drawable.icon_en);
			}
			return null;
		}
	}

	/**
	 * Draws one marker for each nearby radar user whose comments equal the fixed label for the
	 * current type, using the car icon for type 1 and the person icon for type 2. Other entries
	 * are skipped, and an empty result draws nothing. A search error shows a toast.
	 */
	@Override
	public void onGetNearbyInfoList(RadarNearbyResult result,
			RadarSearchError error) {
		if (error == RadarSearchError.RADAR_NO_ERROR) {
			if (result != null && result.infoList != null
					&& result.infoList.size() > 0) {
				if (type == 1) {// 打车图标
					for (int i = 0; i < result.infoList.size(); i++) {
						MarkerOptions option = new MarkerOptions()
								.icon(carIcon).position(result.infoList.get(i).pt);
						// The marker's extra info bundle carries the user's comment under "des"
						// and their radar user ID under "userId".
						if ("\u6253\u8f66".equals(result.infoList.get(i).comments)) {
							Bundle des = new Bundle();
							if (result.infoList.get(i).comments == null
									|| result.infoList.get(i).comments
											.equals("")) {
								des.putString("des", "\u6ca1\u6709\u5907\u6ce8");
								des.putString("userId",
										result.infoList.get(i).userID);
							} else {
								des.putString("des",
										result.infoList.get(i).comments);
								des.putString("userId",
										result.infoList.get(i).userID);
							}
							option.extraInfo(des);
							if (option != null) {
								mBaiduMap.addOverlay(option);
							}
						}

					}
				} else if (type == 2) {// 代驾图标
					// Mirrors the type 1 loop, using the person icon and the type 2 label.
					for (int i = 0; i < result.infoList.size(); i++) {
						MarkerOptions option = new MarkerOptions()
								.icon(personIcon).position(result.infoList.get(i).pt);
						if ("\u4ee3\u9a7e".equals(result.infoList.get(i).comments)) {
							Bundle des = new Bundle();
							if (result.infoList.get(i).comments == null
									|| result.infoList.get(i).comments
											.equals("")) {
								des.putString("des", "\u6ca1\u6709\u5907\u6ce8");
								des.putString("userId",
										result.infoList.get(i).userID);
							} else {
								des.putString("des",
										result.infoList.get(i).comments);
								des.putString("userId",
										result.infoList.get(i).userID);
							}
							option.extraInfo(des);
							if (option != null) {
								mBaiduMap.addOverlay(option);
							}
						}
					}
				}
			}
		} else {
			Toast.makeText(this, "\u5468\u8fb9\u6682\u65e0\u670d\u52a1", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Upload results trigger no action.
	 */
	@Override
	public void onGetUploadState(RadarSearchError error) {
		if (error == RadarSearchError.RADAR_NO_ERROR) {
		}
	}

	@Override
	public void onGetClearInfoState(RadarSearchError radarSearchError) {

	}

	/**
	 * Both pickers are started by selectAddress or selectTargetAddress with request codes 0 and 1,
	 * and their answers are matched on resultCode 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 0 is a start pick. If an extra is missing, the previous start coordinates
		// are kept, and the map is then centred on the new start. Request code 1 is a destination
		// pick, and it triggers a driving search whose result arrives in onGetDrivingRouteResult.
		// A screen left without a pick answers RESULT_CANCELED (also 0) with no data.
		if (data == null) {
			return;
		}
		if (requestCode == 0 && resultCode == 0) {
			// The fallback coordinates come from the current startLL, which the picker could only
			// be opened with when it was set.
			startLL = new LatLng(data.getDoubleExtra("lat", startLL.latitude),
					data.getDoubleExtra("lon", startLL.longitude));
			TLog.log("lat--" + startLL.latitude + "lon--" + startLL.longitude);
			mBuilding = data.getStringExtra("building");
			mAddress = data.getStringExtra("address");
			updateStartLocation();
			MapStatus mMapStatus = new MapStatus.Builder().target(startLL)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);

		} else if (requestCode == 1 && resultCode == 0) {

			// Missing extras give 0 for the target's latitude and longitude.
			targetLL = new LatLng(data.getDoubleExtra("lat", 0),
					data.getDoubleExtra("lon", 0));
			targetBuilding = data.getStringExtra("building");
			targetAddress = data.getStringExtra("address");
			targetAddressEt.setText(targetBuilding);

			// 规划驾车路线
			PlanNode stloNode = PlanNode.withLocation(startLL);
			PlanNode enloNode = PlanNode.withLocation(targetLL);
			// The route runs from the current start to the picked target. Pricing and the order
			// screen wait for onGetDrivingRouteResult.
			mSearch.drivingSearch(new DrivingRoutePlanOption().from(stloNode)
					.to(enloNode));
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult result) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult result) {
	}

	/**
	 * Turns the first driving route into an order request. It builds the start and destination
	 * locations from the stored fields and copies the route's distance and duration. It then loads
	 * the price config, sets the price for the current service type and opens CallcarActivity with
	 * the request and city.
	 */
	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult result) {
		// Any error, or a null result, stops here with a toast, so no order is built from a failed
		// search.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MainActivity.this, "\u62b1\u6b49\uff0c\u672a\u627e\u5230\u7ed3\u679c", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// 起终点或途经点地址有岐义
			return;
		}
		if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			route = result.getRouteLines().get(0);

			// 封装数据
			LOCATION starting = new LOCATION();
			starting.address = mAddress;
			starting.building = mBuilding;
			starting.lat = startLL.latitude;
			starting.lon = startLL.longitude;
			LOCATION destination = new LOCATION();
			destination.address = targetAddress;
			destination.building = targetBuilding;
			destination.lat = targetLL.latitude;
			destination.lon = targetLL.longitude;

			orderpublishRequest request = new orderpublishRequest();
			request.starting = starting;
			request.destination = destination;
			// These come from the route line: distance in metres and duration as the route reports
			// it. Both feed the price below.
			request.offer_distance = route.getDistance();
			request.offer_duration = route.getDuration();
			// The hour of day, from 0 to 23, picks between the daytime and night daijia rates.
			Calendar c = Calendar.getInstance();
			int hour = c.get(Calendar.HOUR_OF_DAY);
			mShared = getSharedPreferences("user_info", MODE_PRIVATE);
			String priceStr = mShared.getString("price_config", "");
			if (priceStr != null) {
				try {
					JSONObject priceJson = new JSONObject(priceStr);
					priceconfig = new PRICECONFIG();
					priceconfig.fromJson(priceJson);
					// Only the first config's base and extra price lists are read.
					pricesbases = priceconfig.configs.get(0).prices_base;
					pricesexts = priceconfig.configs.get(0).prices_ext;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Each pass assigns the same four entries, so the fields end up holding entries 0 to 3
			// of the base list and, below, of the extra list.
			for (int i = 0; i < pricesbases.size(); i++) {
				start = pricesbases.get(0).price;
				time = pricesbases.get(1).price;
				distance = pricesbases.get(2).price;
				min = pricesbases.get(3).price;
			}
			for (int i = 0; i < pricesexts.size(); i++) {
				outReductionone = pricesexts.get(0).price;
				outReductiontwo = pricesexts.get(1).price;
				nightone = pricesexts.get(2).price;
				nighttwo = pricesexts.get(3).price;
			}
			// type is only ever set to 1 or 2, so one of these branches always sets the price.
			if (type == 1) {// dache
				request.service_type_id = 1;// 业务类型
				// PriceUtils receives the whole config, the service type, the current time in
				// epoch seconds, and the route duration and distance.
				long current_time = System.currentTimeMillis() / 1000;
				request.offer_price = PriceUtils.calculatePrice(priceconfig,
						request.service_type_id, current_time,
						request.offer_duration, request.offer_distance);// 以分为单位
			} else if (type == 2) {// daijia
				request.service_type_id = 2;
				// Hours 7 to 21 inclusive use a base of 3600, and all other hours use 5600. Past
				// 10000 m, each full 5000 m adds 2000, and integer division drops the partial
				// block. For example, 25000 m at 10:00 gives 3600 + (15000 / 5000) × 2000 = 9600.
				// At 12000 m it gives 3600 + 0 = 3600.
				if (7 <= hour && hour <= 21) {
					if (request.offer_distance > 10000) {
						request.offer_price = 3600
								+ (route.getDistance() - 10000) / 5000 * 2000;// 7-21点的代驾计价
					} else {
						request.offer_price = 3600;
					}
				} else {
					if (request.offer_distance > 10000) {
						request.offer_price = 5600
								+ (route.getDistance() - 10000) / 5000 * 2000;// 10000单位是米
					} else {
						request.offer_price = 5600;
					}
				}
			}
			// 传递数据,跳转
			Intent intent = new Intent(this, CallcarActivity.class);
			// The request goes as a single extra, with the start city beside it.
			intent.putExtra("request", request);
			intent.putExtra("city", mCity);

			startActivity(intent);
		}
	}

	/**
	 * Handles replies from the models registered in initView. Only the unread-count URL is acted
	 * on here, and a reply without succeed equal to 1 leaves the icon unchanged.
	 */
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// A successful unread count switches the right
		// title-bar icon between its unread and normal images.
		if (url.endsWith("/message/unread-count")) {
			messageunread_countResponse response = new messageunread_countResponse();
			response.fromJson(jo);
			if (response.succeed == 1) {
				if (response.unread > 0) {
					rightBtn.setImageResource(R.drawable.unread_message);
				} else {
					rightBtn.setImageResource(R.drawable.message_ico);
				}

			}
		}
	}

	/**
	 * Created in initView, which runs from onCreate, so they exist before onResume first uses the
	 * unread model.
	 */
	private PriceModel priceModel;
	private MessageUnreadCountModel messageUnreadCountModel;

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	/**
	 * Stops location updates and releases the map and search objects. The radar listener is
	 * removed so the shared manager no longer calls back into this destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		RadarSearchManager.getInstance().removeNearbyInfoListener(this);
		mMapView.onDestroy();
		mSearch.destroy();
		mBaiduSearch.destroy();
		super.onDestroy();
	}

}
