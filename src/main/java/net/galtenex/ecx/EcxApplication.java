/*
 * Sets up app-wide services once, when the process starts. onCreate starts JPush push messaging
 * and stores the device identifier under device_uuid in the user_info preferences. It also keeps a
 * static reference to the app for context(), builds three shared image display option sets,
 * triggers a location refresh and starts the Baidu map SDK. context(), getPreferences() and the
 * static options fields give nothing usable until onCreate has run. User data lives in user_info,
 * while getPreferences uses a separate multi-process file.
 */
package net.galtenex.ecx;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.BeeFramework.BeeFrameworkApp;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Set;

import net.galtenex.ecx.Utils.CircleBitmapDisplayer;
import net.galtenex.ecx.Utils.LocationManager;
import net.galtenex.ecx.Utils.TLog;

public class EcxApplication extends BeeFrameworkApp {
	
	public static DisplayImageOptions options;
	public static DisplayImageOptions options_head;
	public static DisplayImageOptions options_home;

	static Context _context;

	@Override
	public void onCreate() {
		
		super.onCreate();
		//JPush 注册
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(this);     		// 初始化 JPush


		//获取设备标识
		String device_id = getDeviceId(getApplicationContext());

		//保存应用上下文
		_context = this;
		//SharedPreferences 本地存储  user_info
		SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// device_uuid is overwritten on every start; commit writes synchronously, so the value is
		// stored before onCreate continues.
		editor.putString("device_uuid", device_id);
        editor.commit();

		//图片缓存选项
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_image) //正在显示的图片
				.showImageForEmptyUri(R.drawable.default_image) // url为null时显示的图片
				.showImageOnFail(R.drawable.default_image) //显示失败的图片
				.cacheInMemory(true) 			//在内部记忆卡缓存
				.cacheOnDisc(true)				//是否缓存的磁盘
				.bitmapConfig(Bitmap.Config.RGB_565)	//模式
				.build();
		//个人头像
		options_head = new DisplayImageOptions.Builder().showStubImage(R.drawable.e8_profile_no_avatar)
				.showImageForEmptyUri(R.drawable.e8_profile_no_avatar)
				.showImageOnFail(R.drawable.e8_profile_no_avatar)
				.cacheInMemory(true) 			//在内部记忆卡缓存
				.cacheOnDisc(true)				//是否缓存的磁盘
				.displayer(new CircleBitmapDisplayer()) //设置成圆角、圆形图片，默认为直角，如果不加此方法则默认
				.build();


		//主页--大图标
		options_home = new DisplayImageOptions.Builder().showStubImage(R.drawable.home_icon_bg) //正在显示的图片
				.showImageForEmptyUri(R.drawable.home_icon_bg) // url为null时显示的图片
				.showImageOnFail(R.drawable.home_icon_bg) //显示失败的图片
				.cacheInMemory(true) 			//在内部记忆卡缓存
				.cacheOnDisc(true)				//是否缓存的磁盘
				.build();

		//百度地图
		LocationManager lm=new LocationManager(this);
		lm.refreshLocation();
		// 在使用 SDK 各组间之前初始化 context 信息，传入 ApplicationContext
        SDKInitializer.initialize(this);

	}

	/**
	 * 获取用户id
	 * @return
     */
	public int getCacheUserId() {
		// Returns 0 when no uid has been stored in user_info.
		SharedPreferences shared = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		return shared.getInt("uid", 0);
	}

	/**
	 * 获取该设备的deviceId
	 *
	 * @return deviceId
	 */
	public static String getDeviceId(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The id is read fresh from TelephonyManager on each call; only onCreate stores it.
		return tm.getDeviceId();
	}


	/**
	 * 获取上下文
	 * @return _context
     */
	public static synchronized EcxApplication context() {
		// Returns null if called before onCreate assigns _context.
		return (EcxApplication)_context;
	}

	/**
	 * Kept separate from user_info and opened with MODE_MULTI_PROCESS so that changes from other
	 * processes of the app are seen.
	 */
	private static  String PREF_NAME = "ecx.pref";
	public static SharedPreferences getPreferences()
	{	
		return context().getSharedPreferences(PREF_NAME, Context.MODE_MULTI_PROCESS);
	}

	/**
	 * 设置别名
	 * @param aliastag
     */
	public void setJpushAlias(String aliastag){

		// The result arrives later in gotResult and is only logged. 0 means success, 6002
		// (timeout) is logged at info level and other codes as errors; no retry is made.
		JPushInterface.setAlias(this, aliastag, new TagAliasCallback() {

			@Override
			public void gotResult(int code, String arg1, Set<String> arg2) {
				TLog.log(code+"+++++++++++++++++++++++++"+arg1);
				switch (code) {
					case 0:
						String logs = "Set tag and alias success";
						Log.i("jpush", logs);
						break;
					case 6002:
						logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
						Log.i("jpush", logs);
						break;
					default:
						logs = "Failed with errorCode = " + code;
						Log.e("jpush", logs);
				}
			}
		});
	}

}
