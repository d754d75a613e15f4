package net.galtenex.ecx.Utils;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * Gets a location fix at app start, so the device has a recent position by the time the map
 * screens start their own location clients.
 */
public class LocationManager {
	private LocationClient mLocClient;

	public LocationManager(Context context) {
		mLocClient = new LocationClient(context);
	}

	/**
	 * Asks for fixes each second and stops at the first one.
	 */
	public void refreshLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				mLocClient.stop();
				TLog.log("location " + location.getLatitude() + "," + location.getLongitude());
			}
		});
		mLocClient.start();
	}
}
