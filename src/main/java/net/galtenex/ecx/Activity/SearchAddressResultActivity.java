/*
 * Confirms a picked location: it centres the map on the lat and lon extras, marks the point, and
 * asks Baidu's GeoCoder for the place behind it. The asynchronous reverse-geocode answer fills
 * mBuilding, mAddress and their labels. The confirm button refuses to return until that answer has
 * arrived, and both the back key and the back arrow leave through back().
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import net.galtenex.ecx.R;

/**
 * 地址搜索结果：在地图上标出选中的点并显示其名称与地址。
 * 确定返回结果 0（lat、lon、building、address），返回键返回结果 1。
 */
public class SearchAddressResultActivity extends BaseActivity implements View.OnClickListener,
		OnGetGeoCoderResultListener {

	private ImageView mBack;
	private TextView mTitle;
	private TextView mBuildingTv, mAddressTv;
	private Button mSure;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private GeoCoder mBaiduSearch;

	private LatLng mPoint;
	private String mBuilding, mAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_search_address_result);

		Intent intent = getIntent();
		// A missing extra becomes 0, so without both extras the point sits at latitude 0,
		// longitude 0.
		mPoint = new LatLng(intent.getDoubleExtra("lat", 0), intent.getDoubleExtra("lon", 0));

		mBack = (ImageView) findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("确认地址");
		mBuildingTv = (TextView) findViewById(R.id.tv_building);
		mAddressTv = (TextView) findViewById(R.id.tv_address);
		mSure = (Button) findViewById(R.id.btn_sure);
		mSure.setOnClickListener(this);

		mMapView = (MapView) findViewById(R.id.bmapView);
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// Opens two levels below the map's deepest zoom; if the maximum were 21, the map would
		// start at 19.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(mPoint,
				mBaiduMap.getMaxZoomLevel() - 2));
		mBaiduMap.addOverlay(new MarkerOptions().position(mPoint)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));

		// 反查选中点的名称与地址
		mBaiduSearch = GeoCoder.newInstance();
		mBaiduSearch.setOnGetGeoCodeResultListener(this);
		mBaiduSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mPoint));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			back();
			break;
		case R.id.btn_sure:
			// mBuilding stays null until a successful reverse geocode, so after a failed lookup
			// the button keeps showing this waiting message.
			if (mBuilding == null) {
				Toast.makeText(this, "正在获取地址，请稍候", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent data = new Intent();
			data.putExtra("lat", mPoint.latitude);
			data.putExtra("lon", mPoint.longitude);
			data.putExtra("building", mBuilding);
			data.putExtra("address", mAddress);
			setResult(0, data);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only reverse lookups are started here, so forward geocode results have nothing to do.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(this, "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			return;
		}
		// 有周边兴趣点时取第一个的名称，否则取地址
		mAddress = result.getAddress();
		if (result.getPoiList() != null && result.getPoiList().size() > 0) {
			mBuilding = result.getPoiList().get(0).name;
		} else {
			mBuilding = mAddress;
		}
		mBuildingTv.setText(mBuilding);
		mAddressTv.setText(mAddress);
	}

	/** 返回结果 1，SearchAddressActivity 只转发结果 0 */
	private void back() {
		setResult(1);
		finish();
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onResume() {
		// The MapView has to receive the activity's resume and pause calls to start and stop
		// drawing, so both are forwarded here.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}
}
