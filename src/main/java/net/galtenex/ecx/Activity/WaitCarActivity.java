/*
 * Runs the waiting screen for a published order: a map fixed on the pickup point, with an info
 * window that shows elapsed time and the number of drivers notified. Two loops share one Handler.
 * The clock runnable reposts itself every second. The push-number poll is reposted only from
 * OnMessageResponse, two seconds after each answer, so at most one request is pending at a time. A
 * "-1" count stops both loops and moves to the trip screen. Cancelling, from the title-bar text or
 * the back key, goes through one reused confirm dialog; its server answer also stops the loops and
 * closes the screen.
 */
package net.galtenex.ecx.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.androidquery.callback.AjaxStatus;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import net.galtenex.ecx.Model.OrderInfoModel;
import net.galtenex.ecx.Model.OrderPublishModel;
import net.galtenex.ecx.Protocol.ORDER_INFO;
import net.galtenex.ecx.Protocol.orderpublishRequest;
import net.galtenex.ecx.Protocol.pushnumResponse;
import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class WaitCarActivity extends BaseActivity implements BusinessResponse {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView mtime,mnum,mren,mnear,mwait;
	private ImageView mback;
	private TextView mRight;
	private LatLng startLL = null;
	private RelativeLayout popupWindowRl;
	private orderpublishRequest request;
	/**
	 * Four separate digits of an mm:ss clock: recLen is seconds, tenrecLen tens of seconds, min
	 * minutes and tenmin tens of minutes.
	 */
	private int recLen = 0,tenrecLen = 0,min = 0,tenmin = 0;
	private OrderPublishModel morderPublishModel;
	private ORDER_INFO mOrderInfo;
	private int order_id = 0;
	private Button cancel, sure;
	private TextView dialogmessage;
	private AlertDialog canceldialog;
	private OrderInfoModel morderInfoModel;
	
	private WaitCarActivity mContext;
	Handler handler = new Handler();
	/**
	 * Each tick adds a second and carries: after 00:59 the tick sets recLen from 10 to 0 and
	 * tenrecLen from 6 to 0, and bumps min to 1, so the clock shows 01:00.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {

			recLen++;
			if (recLen == 10) {
				tenrecLen++;
				recLen = 0;
			}
			if (tenrecLen == 6) {
				min++;
				tenrecLen = 0;
			}
			// tenmin has no upper bound, so after 100 minutes the text reads 100:00.
			if (min == 10) {
				tenmin++;
				min = 0;
			}
			// The empty string makes the first + a string join rather than an integer sum; after
			// ":" the rest is already string concatenation.
			mtime.setText(tenmin + "" + min + ":" + tenrecLen + recLen);
			// Reposting from inside run keeps the clock going until removeCallbacks is called with
			// this runnable.
			handler.postDelayed(this, 1000);
		}
	};
	
	/**
	 * Sends only one request; the next post of this runnable is made in OnMessageResponse once an
	 * answer comes back.
	 */
	Runnable runnableget = new Runnable() {
		@Override
		public void run() {

			morderPublishModel.publishgetnum(order_id);
		}
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waitcar);
		mContext = this;
		// The dialog is built once and shown again on each cancel attempt, so its buttons and
		// message are looked up here and kept in fields.
		AlertDialog.Builder wmbuilder = new AlertDialog.Builder(this);
		View dialogWhereLayout = this.getLayoutInflater().inflate(
				R.layout.dialog_onorsure, null);
		wmbuilder.setView(dialogWhereLayout);
		canceldialog = wmbuilder.create();
		cancel = (Button) dialogWhereLayout.findViewById(R.id.btn_cancel);
		sure = (Button) dialogWhereLayout.findViewById(R.id.btn_sure);
		dialogmessage = (TextView) dialogWhereLayout.findViewById(R.id.tv_message);
		mback = (ImageView) findViewById(R.id.iv_back);
		mRight = (TextView) findViewById(R.id.tv_right);
		mback.setVisibility(View.GONE);
		mRight.setText("取消订单");
		mRight.setVisibility(View.VISIBLE);
		mRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				canceldialog.show();
				dialogmessage.setText("你确定要直接给取消此订单吗？");
				// Listeners are set again on every show, replacing the previous ones, so each
				// button holds one handler.
				sure.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 // The outcome arrives in OnMessageResponse under the /order/cancel URL,
						 // which stops the loops and finishes.
						 morderInfoModel.cancel(order_id, "");
						canceldialog.dismiss();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						canceldialog.dismiss();
					}
				});
				
				
			}
		});
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// set up status bar tint manager
		tintManager.setStatusBarTintEnabled(true);
		// enable navigation bar tint
		tintManager.setNavigationBarTintEnabled(true);
		// The intent must carry both "request" and "order_info"; the code dereferences each
		// without a null check.
		request = (orderpublishRequest) getIntent().getSerializableExtra(
				"request");
		mOrderInfo = (ORDER_INFO) getIntent().getSerializableExtra("order_info");
		order_id = mOrderInfo.id;
		// Anchor point for the info window in initview.
		startLL = new LatLng(request.starting.lat, request.starting.lon);
		morderPublishModel = new OrderPublishModel(this);
		morderPublishModel.addResponseListener(this);
		morderInfoModel = new OrderInfoModel(this);
		morderInfoModel.addResponseListener(this);
		initview();
	}

	private void initview() {
		mMapView = (MapView) findViewById(R.id.bmapView);
		mBaiduMap = mMapView.getMap();
		// With scroll and zoom gestures off, the map stays centred on the pickup point at zoom 18.
		mBaiduMap.getUiSettings().setScrollGesturesEnabled(false);
		mBaiduMap.getUiSettings().setZoomGesturesEnabled(false);
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.showZoomControls(false);
		LatLng cenpt = new LatLng(request.starting.lat, request.starting.lon);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(18)
				.build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(mMapStatusUpdate);
		popupWindowRl = (RelativeLayout) LayoutInflater.from(mContext).inflate(
				R.layout.map_popup_window_waitcar, null);
		mtime = (TextView) popupWindowRl.findViewById(R.id.tv_time);
		mnum = (TextView) popupWindowRl.findViewById(R.id.tv_num);
		mren = (TextView) popupWindowRl.findViewById(R.id.tv_ren);
		mnear = (TextView) popupWindowRl.findViewById(R.id.tv_near);
		mwait = (TextView) popupWindowRl.findViewById(R.id.tv_wait);
		mtime.setText("00:00");
		mnum.setText("0");
		mnear.setText("已通知附近司机：");
		mren.setText(" 人,");
		mwait.setText("已等待: ");
		
		InfoWindow mInfoWindow = new InfoWindow(popupWindowRl, startLL, -47);
		mBaiduMap.showInfoWindow(mInfoWindow);
		// The first poll goes out at once, while the clock's first tick comes one second later.
		morderPublishModel.publishgetnum(order_id);
		handler.postDelayed(runnable, 1000);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo,
			AjaxStatus status) throws JSONException {
		// Responses from both models share this callback and are told apart by URL suffix.
		if (url.endsWith("/order/order-push-num")) {
			pushnumResponse response = new pushnumResponse();
			response.fromJson(jo);
			mnum.setText(response.push_number);
			// "-1" is the value on which the code treats the order as taken by a driver.
			if (response.push_number.equals("-1")) {
				Toast.makeText(this, "有司机抢单", Toast.LENGTH_SHORT).show();
				// Both loops stop before the screen is finished, so no tick or poll touches its
				// views afterwards.
				handler.removeCallbacks(runnable);
				handler.removeCallbacks(runnableget);
				Intent intent = new Intent(this, StartTrivelActivity.class);
				intent.putExtra("id", order_id);
				TLog.log(request.starting.building + request.destination.building);
				intent.putExtra("start", request.starting.building);
				intent.putExtra("des", request.destination.building);
				startActivity(intent);
				this.finish();
			} else {
				// Polling continues only after an answer that is not -1, two seconds later.
				handler.postDelayed(runnableget, 2000);
			}
		}
		if (url.endsWith("/order/cancel")) {
			handler.removeCallbacks(runnable);
			handler.removeCallbacks(runnableget);
			Toast.makeText(this, "订单取消成功", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// A repeat count of zero means a held back key opens the dialog only once; returning true
		// keeps the activity from closing on back.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			canceldialog.show();
			dialogmessage.setText("你确定要直接给取消此订单吗？");
			sure.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 morderInfoModel.cancel(order_id, "");
					canceldialog.dismiss();
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					canceldialog.dismiss();
				}
			});
			return true;
		}else {
		return super.onKeyDown(keyCode, event);}
	}

	@Override
	protected void onResume() {
		// The MapView has its own lifecycle and is driven from the activity's resume, pause and
		// destroy.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Both loops end with the screen, and a poll still on its way finds no one to repost it.
		handler.removeCallbacks(runnable);
		handler.removeCallbacks(runnableget);
		morderPublishModel.removeResponseListener(this);
		mMapView.onDestroy();
		super.onDestroy();
	}

}
