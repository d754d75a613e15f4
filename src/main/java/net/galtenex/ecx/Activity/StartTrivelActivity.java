/*
 * Shows a passenger's trip for one order: it loads the order by the id passed in the intent, fills
 * in the driver and car views, plans and draws a driving route from the order's start to its
 * destination on a Baidu map, and polls the fare every 10 seconds. Server replies from the three
 * models arrive in OnMessageResponse, which tells them apart by URL suffix, while the route search
 * answers in onGetDrivingRouteResult. Location fixes and orientation readings write and read the
 * same position and heading fields, and each one redraws the map's location marker. Lifecycle
 * methods start and stop the map, wake lock, orientation sensor and price polling in pairs.
 * EventBus string events reload the order or switch the screen into the running-trip state.
 */
package net.galtenex.ecx.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.RoundedWebImageView;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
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
import de.greenrobot.event.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import net.galtenex.ecx.EcxApplication;
import net.galtenex.ecx.Model.OrderInfoModel;
import net.galtenex.ecx.Model.OrderPublishModel;
import net.galtenex.ecx.Model.PriceModel;
import net.galtenex.ecx.MyOrientationListener;
import net.galtenex.ecx.Protocol.orderpublishResponse;
import net.galtenex.ecx.Protocol.priceResponse;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class StartTrivelActivity extends BaseActivity implements BusinessResponse, OnGetRoutePlanResultListener {

    /**
     * Created and started in initdata, stopped in onDestroy; it delivers a fix to myListener about
     * every 5000 ms.
     */
    private LocationClient mLocClient;

    /**
     * Both points are rebuilt from each order info reply and used as the route search's from and
     * to nodes.
     */
    private LatLng startLL;
    private LatLng targetLL;

    private String des;
    private String start;

    private MapView mMapView;
    private BaiduMap mBaiduMap;

    private PriceModel priceModel;
    private AlertDialog calldialog;
    private Button cancel;
    private Button sure;
    private TextView dialogmessage;

    /**
     * Read from the intent extra "id", and -2 when that extra is absent; the same value goes to
     * every order info and cancel request and on to PayActivity.
     */
    private int order_id;

    protected ImageLoader publicImageLoader = ImageLoader.getInstance();

    private TextView mPrice;

    /**
     * Stays empty until an order info reply stores the driver's phone; the call dialog dials
     * whatever it holds at that moment.
     */
    private String mobile = "";
    private TextView mname;
    private ImageView mcall;
    private TextView mplate;
    private TextView mcarversion;
    private TextView mstart;
    private TextView mdes;
    private RoundedWebImageView mAvatar;
    private TextView mRight;
    private TextView mTitle;
    private ImageView mBack;
    private StartTrivelActivity mContext;
    private OrderPublishModel morderPublishModel;
    private OrderInfoModel orderInfoModel;

    /**
     * Written by the location listener and read by the orientation callback, so heading updates
     * reuse the latest fix; both are 0.0 until the first fix arrives.
     */
    private double mCurrentLantitude;
    private double mCurrentLongitude;

    private float mCurrentAccracy;

    private AlertDialog mChangedialog;

    /**
     * Only the first fix moves the camera; later fixes update the marker and leave the view where
     * it is.
     */
    boolean isFirstLoc = true;

    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;

    private MyOrientationListener myOrientationListener;
    /**
     * The sensor's x value truncated to an int, shared by the orientation callback and the
     * location listener so both draw the same heading.
     */
    private int mXDirection;

    /**
     * Left false, so the route overlay's start and terminal marker methods both return null.
     */
    boolean useDefaultIcon = false;
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Keeps the overlay currently on the map, so a later route search can remove it before drawing
     * the new one.
     */
    OverlayManager routeOverlay = null;
    RoutePlanSearch mSearch = null;
    RouteLine route = null;

    /**
     * Empty until the first order info reply; the price runnable sends whatever it holds.
     */
    private String order_sn = "";

    PowerManager powerManager = null;
    /**
     * Acquired in onResume and released in onPause, so it is held only while the screen is in the
     * foreground.
     */
    PowerManager.WakeLock wakeLock = null;

    private EditText mEtdialog;
    private Button dialog_btn_sure;
    private String note = "";

    PullToRefreshScrollView mPullRefreshScrollView;

    /**
     * Created while the activity is constructed on the main thread, so the runnable runs on the UI
     * thread and may touch views.
     */
    Handler handler = new Handler();
    // 每10秒同步一次价格
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Asks the server for the current fare; the reply updates mPrice in OnMessageResponse.
            priceModel.syncprice(order_sn);
            // Reposting itself keeps the loop going every 10 s until something calls
            // removeCallbacks; the loop's first run is posted 1 s after each order info reply.
            handler.postDelayed(this, 10000);
        }

    };


    /**
     * Order matters: the models and EventBus are set up before initview, which requests the order
     * at once; initview finds mMapView before initGridLayout resizes it; and the orientation
     * listener exists before onStart, which runs after onCreate and starts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starttrivel);

        mContext = this;
        Intent intent = getIntent();
        start = intent.getStringExtra("start");
        des = intent.getStringExtra("des");
        order_id = intent.getIntExtra("id",-2);

        morderPublishModel = new OrderPublishModel(this);
        morderPublishModel.addResponseListener(this);

        // Registration lets EventBus deliver String events to onEvent; it is undone in onDestroy.
        EventBus.getDefault().register(this);

        priceModel = new PriceModel(this);
        priceModel.addResponseListener(this);

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen at full brightness, ACQUIRE_CAUSES_WAKEUP turns it on
        // when acquired, and ON_AFTER_RELEASE resets the user-activity timer on release so the
        // screen does not go dark at once.
        wakeLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "My Lock");

        initview();
        initdata();
        initGridLayout();
        initOritationListener();

    }

    /*
    * 方向传感器监听器
    * */
    private void initOritationListener() {
        // Each heading change rebuilds the location data from the last stored position and
        // reapplies the marker configuration, so the car icon turns without waiting for the next
        // fix; before any fix it is drawn at 0.0, 0.0.
        myOrientationListener = new MyOrientationListener(
                getApplicationContext());
        myOrientationListener
                .setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
                    @Override
                    public void onOrientationChanged(float x) {
                        mXDirection = (int) x;

                        // 构造定位数据
                        MyLocationData locData = new MyLocationData.Builder()
                                .direction(mXDirection)
                                .latitude(mCurrentLantitude)
                                .longitude(mCurrentLongitude).build();
                        mCurrentMarker=BitmapDescriptorFactory.fromResource(R.drawable.ic_blackcar);
                        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                                mCurrentMode, true, mCurrentMarker));
                        // 设置定位数据
                        mBaiduMap.setMyLocationData(locData);
                    }
                });
    }

    /**
     * 百度地图定位
     */
    private void initdata() {
        // The fix period is 5000 ms with GPS on; bd09ll asks for coordinates in the same system
        // the Baidu map draws in, so fixes can go straight into setMyLocationData.
        mLocClient = new LocationClient(mContext);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(5000);
        option.setIsNeedLocationDescribe(true);
        mLocClient.setLocOption(option);
        mLocClient.start();


    }

    /**
     * Sizes the map to the full screen width and to the screen height less 250 dp and 7/12 of 45
     * dp. At density 2.0 on a 1920 px screen: dip2px(250) = 500, dip2px(45) = 90, and 90/12 = 7 in
     * integer division, times 7 = 49, so the height is 1920 - 500 - 49 = 1371.
     */
    private void initGridLayout() {
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // The cast needs the map's parent to be a LinearLayout; any other parent throws
        // ClassCastException here.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) mMapView.getLayoutParams();
        lp1.width = width;
        lp1.height = height-dip2px(this,250)-dip2px(this,45)/12*7;
        mMapView.setLayoutParams(lp1);
    }

    private void initview() {

        mPrice = (TextView) findViewById(R.id.tv_price);

         /*
        *  百度地图相关
        * */
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Scroll and zoom gestures are off and zoom controls are hidden, so the map only moves by
        // code: the first fix and the route's zoomToSpan.
        mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
        mBaiduMap.getUiSettings().setZoomGesturesEnabled(false);
        mMapView.showZoomControls(false);
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 初始化搜索模块，注册事件监听
        mSearch = RoutePlanSearch.newInstance();
        mSearch.setOnGetRoutePlanResultListener(this);
        mCurrentMode=MyLocationConfiguration.LocationMode.NORMAL;
        mCurrentMarker = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_blackcar);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                mCurrentMode, true, mCurrentMarker));

        //解决ScrollView嵌套监听
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mPullRefreshScrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    mPullRefreshScrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });


       /*
       * 下拉刷新订单信息
       * */
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        String pullLabel = "下拉刷新";
        String refreshingLabel = "加载中...";
        String releaseLabel = "释放刷新";
        String lastLabel = "最后加载时间:" + label;

        // Each of the four labels gets one blue colour span covering its whole length.
        Spannable spanPullLabel = new SpannableString(pullLabel);
        spanPullLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_4e93e3)), 0, pullLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        Spannable spanRefreshingLabel = new SpannableString(refreshingLabel);
        spanRefreshingLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_4e93e3)), 0, refreshingLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        Spannable spanReleaseLabel = new SpannableString(releaseLabel);
        spanReleaseLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_4e93e3)), 0, releaseLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        Spannable spanLastLabel = new SpannableString(lastLabel);
        spanLastLabel.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_4e93e3)), 0, lastLabel.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(spanPullLabel);
        mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(spanRefreshingLabel);
        mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(spanReleaseLabel);
        mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(spanLastLabel);

        // A pull asks for the order again; every status branch of the order info reply calls
        // onRefreshComplete, which ends the spinner.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Do work to refresh the list here.
                morderPublishModel.publishgetorderinfo(order_id);
            }
        });
        // Only a pull from the top triggers a refresh.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        /*
        * 拨打电话Dialog
        * */
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
        LayoutInflater factory = getLayoutInflater();
        View mview = factory.inflate(R.layout.dialog_onorsure, null);
        mBuilder.setView(mview);
        calldialog = mBuilder.create();
        cancel = (Button) mview.findViewById(R.id.btn_cancel);
        sure = (Button) mview.findViewById(R.id.btn_sure);
        dialogmessage = (TextView) mview.findViewById(R.id.tv_message);

         /*
        * 取消行程Dialog
        * */
        View mChangeView = factory.inflate(R.layout.dialog_change, null);
        mBuilder.setView(mChangeView);

        mChangedialog = mBuilder.create();
        mEtdialog = (EditText) mChangeView.findViewById(R.id.et_changemessage);
        dialog_btn_sure = (Button) mChangeView.findViewById(R.id.btn_changemessage_sure);

        /*
        * 加载订单信息
        * */
        orderInfoModel = new OrderInfoModel(this);
        orderInfoModel.addResponseListener(this);
        morderPublishModel.publishgetorderinfo(order_id);

        mname = (TextView) findViewById(R.id.tv_name);
        mplate = (TextView) findViewById(R.id.tv_plate);
        mcarversion = (TextView) findViewById(R.id.tv_version);
        mstart = (TextView) findViewById(R.id.tv_start);
        mdes = (TextView) findViewById(R.id.tv_des);

        mBack = (ImageView) findViewById(R.id.iv_back);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mRight = (TextView) findViewById(R.id.tv_right);
        mRight.setText("取消行程");

        mRight.setVisibility(View.VISIBLE);
        // Each tap clears the reason field and binds the confirm button again. An empty reason
        // shows a toast and leaves the dialog open; otherwise the cancel request is sent and the
        // dialog closes, and the screen closes when the server's cancel reply arrives.
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChangedialog.show();
                mEtdialog.setText("");
                mEtdialog.setHint("请输入理由");
                dialog_btn_sure.setText("使 用");
                dialog_btn_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        note = mEtdialog.getText().toString();
                        // Only an exactly empty string is refused; a reason made only of spaces is
                        // sent.
                        if (note.equals("")){
                            Toast.makeText(StartTrivelActivity.this,"输入不能为空",Toast.LENGTH_SHORT).show();
                            return;
                        }else {
                            orderInfoModel.cancel(order_id,note);
                            mChangedialog.dismiss();
                        }

                    }
                });
            }
        });
        mAvatar = (RoundedWebImageView) findViewById(R.id.iv_avatar);

        mTitle.setText("准备行程");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mcall = (ImageView) findViewById(R.id.iv_calldricer);
        // The confirm dialog names the driver from mname; confirming starts ACTION_CALL, which
        // places the call without showing the dialer and needs the CALL_PHONE permission.
        mcall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calldialog.show();
                dialogmessage.setText("你确定要直接给" + mname.getText().toString() + "打电话吗？");
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calldialog.dismiss();
                    }
                });
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        calldialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile));
                        startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * The three URL checks are separate ifs, and each one parses its own reply type from the same
     * JSON.
     */
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        if (url.endsWith("/order/info")){
            orderpublishResponse response = new orderpublishResponse();
            response.fromJson(jo);
            // The driver's nickname is shown when no name is set.
            if (response.order_info.employee.name!=null){
                mname.setText(response.order_info.employee.name);
            }else {
                mname.setText(response.order_info.employee.nickname);
            }

            mstart.setText(start);
            mdes.setText(des);
            mplate.setText(response.order_info.car.license_plate);
            mcarversion.setText(response.order_info.car.car_version);
            mobile = response.order_info.employee.mobile_phone;
            // The avatar is loaded only when the reply has a thumbnail URL; otherwise the view
            // keeps what it showed before.
            if (response.order_info.employee.avatar.thumb != null) {
                publicImageLoader.displayImage(response.order_info.employee.avatar.thumb, mAvatar, EcxApplication.options_head);
            }

            // Every order info reply, including each pull-to-refresh, plans the route again; the
            // answer comes back asynchronously in onGetDrivingRouteResult.
            startLL = new LatLng(response.order_info.location.lat,response.order_info.location.lon);
            targetLL = new LatLng(response.order_info.destination.lat,response.order_info.destination.lon);
            // 设置起终点信息，对于tranist search 来说，城市名无意义
            PlanNode stloNode = PlanNode.withLocation(startLL);
            PlanNode enloNode = PlanNode.withLocation(targetLL);
            mSearch.drivingSearch(new DrivingRoutePlanOption()
                    .from(stloNode).to(enloNode));

            order_sn = response.order_info.order_sn;
            // Removing before posting keeps a single price loop: without it, each refresh would
            // start another chain and multiply the sync requests.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable,1000);

            // Status 3 stops the price sync and hands the order id, price and tip to PayActivity,
            // then closes this screen. Status 2 hides the cancel-trip button. Every status ends the refresh.
            if (response.order_info.order_status == 3){
                mPullRefreshScrollView.onRefreshComplete();
                handler.removeCallbacks(runnable);
                Intent intent = new Intent(this,PayActivity.class);
                intent.putExtra("id",order_id);
                intent.putExtra("price",response.order_info.price);
                intent.putExtra("tip",response.order_info.tip);
                startActivity(intent);
                finish();
            }else if (response.order_info.order_status == 2){
                mRight.setVisibility(View.GONE);
                mPullRefreshScrollView.onRefreshComplete();
            }else {
                mPullRefreshScrollView.onRefreshComplete();
            }

        }
        // The fare text is replaced with the server's price string on every poll.
        if (url.endsWith("/order/sync-price")){
            priceResponse response = new priceResponse();
            response.fromJson(jo);
            mPrice.setText(response.price);
        }
        // Polling stops before the screen closes, so no more sync requests are sent for the
        // cancelled order.
        if (url.endsWith("/order/cancel")){
            handler.removeCallbacks(runnable);
            Toast.makeText(this,"订单取消成功",Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

    }

    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    /**
     * A null result or any error code shows a toast and draws nothing; on success only the first
     * route line is used.
     */
    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult result) {
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Toast.makeText(this, "抱歉，未找到结果", Toast.LENGTH_SHORT).show();
            return;
        }
        if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            //起终点或途经点地址有岐义
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            route = result.getRouteLines().get(0);
            // A reloaded order draws its route again, in place of the one drawn before.
            if (routeOverlay != null) {
                routeOverlay.removeFromMap();
            }
            // The overlay also becomes the map's marker click listener, so taps on route markers
            // go to it.
            MyDrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
            routeOverlay = overlay;
            mBaiduMap.setOnMarkerClickListener(overlay);
            overlay.setData(result.getRouteLines().get(0));
            overlay.addToMap();
            // Zooming to the route's span lets the fixed, gesture-free map show the whole trip.
            overlay.zoomToSpan();
        }
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel for positive values. For example, 250
     * dp at density 1.5 gives 375.0 + 0.5 = 375.5, which truncates to 375.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Sleeps for one second off the UI thread, then ends the pull-to-refresh spinner in
     * onPostExecute, which runs on the UI thread.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(1 * 1000);
            } catch (InterruptedException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            mPullRefreshScrollView.onRefreshComplete();
        }

    }

    /**
     * EventBus calls this method by its name for each posted String. "workdone" reloads the order,
     * and a status-3 reply then opens PayActivity; "working" retitles the screen and hides the
     * cancel-trip button. Any other string is ignored.
     */
    public void onEvent(String msg) {
        if (msg.equals("workdone")){
            morderPublishModel.publishgetorderinfo(this.order_id);
        }else if (msg.equals("working")){
            mTitle.setText("开始行程");
            mRight.setVisibility(View.GONE);
        }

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
                    .direction(mXDirection)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mCurrentAccracy = location.getRadius();
            mBaiduMap.setMyLocationData(locData);
            mCurrentLantitude = location.getLatitude();
            mCurrentLongitude = location.getLongitude();
            mCurrentMarker= BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_blackcar);
            mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
                    mCurrentMode, true, mCurrentMarker));


            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory
                        .newLatLngZoom(ll, mBaiduMap.getMaxZoomLevel()-2);
                mBaiduMap.animateMapStatus(u);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Draws the planned driving route; the start and terminal marker methods return an icon only
     * when useDefaultIcon is true.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
            }
            return null;
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            if (useDefaultIcon) {
                return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
            }
            return null;
        }

    }
     @Override
    protected void onDestroy() {
        // Removing the runnable stops the self-reposting price sync, which would otherwise keep
        // calling priceModel after the screen is gone; an order info still on its way would
        // start it again, so it finds no one here.
        handler.removeCallbacks(runnable);
        // Once removed, order info replies that come back later no longer reach this screen's
        // views or restart the price loop.
        morderPublishModel.removeResponseListener(this);
        // Stopping the client ends the 5000 ms fixes, so the listener is not called after the map
        // is destroyed.
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mSearch.destroy();
        super.onDestroy();
        // Unregistering here means no "workdone" or "working" events reach the destroyed screen.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        // Acquire and release are paired across onResume and onPause; a wake lock counts
        // references by default, so an extra acquire would need an extra release.
        mMapView.onResume();
        wakeLock.acquire();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mMapView.onPause();
        wakeLock.release();
        super.onPause();
    }

    /*
    * 方向传感器监听
    * */
    @Override
    protected void onStart() {
        // 开启方向传感器
        myOrientationListener.start();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // 关闭方向传感器
        myOrientationListener.stop();
        super.onStop();
    }
}
