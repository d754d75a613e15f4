/*
 * Hosts HomeFragment under a ResideMenu side menu whose header shows the cached user and whose
 * rows each open one screen. onCreate builds the menu and adds the fragment, and onPostCreate
 * tells the menu to ignore the fragment's map. Every touch passes through the menu, and onResume
 * refreshes the header from the user_info preferences each time the screen comes back.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeeFramework.Utils.Utils;
import com.BeeFramework.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.special.ResideMenu.ResideMenu;

import net.galtenex.ecx.EcxApplication;
import net.galtenex.ecx.Fragment.HomeFragment;
import net.galtenex.ecx.Protocol.USER;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 旧版首页：承载 HomeFragment，侧边栏与 MainActivity 的相同。
 */
public class Main1Activity extends BaseActivity implements View.OnClickListener {

	private ResideMenu resideMenu;
	private ImageView mAvatar;
	private TextView mUserName;
	private LinearLayout mOrder, mWallet, mMessage, mRecommend, mDriver, mAbout, mSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_main1);
		setUpMenu();
		// After a recreation the fragment manager restores HomeFragment itself, so adding it again
		// would put a second copy in the container.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fl_home, new HomeFragment()).commit();
		}
	}

	/**
	 * 侧边栏初始化，与 MainActivity 使用同一菜单布局
	 */
	private void setUpMenu() {
		resideMenu = new ResideMenu(this, R.layout.menu_left, -1);
		View view = resideMenu.getLeftMenuView();
		mUserName = (TextView) view.findViewById(R.id.left_userName);
		mAvatar = (ImageView) view.findViewById(R.id.left_avatar);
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

		// Swiping from the right is turned off; the left menu is the only one built here.
		resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
		resideMenu.setBackground(R.drawable.menu_background);
		resideMenu.attachToActivity(this);
	}

	/**
	 * HomeFragment 的地图此时已创建：与 MainActivity 相同，拖动地图不打开侧边栏
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		resideMenu.addIgnoredView(findViewById(R.id.bmapView));
	}

	/**
	 * 打开侧边栏，HomeFragment 的 home_menu 调用
	 */
	public void showLeft() {
		resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the menu instead of the activity's own dispatch, so the menu can
		// catch open and close swipes before the screen's views see them.
		return resideMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_avatar:
			startActivity(new Intent(this, MyInfromationActivity.class));
			break;
		case R.id.left_order:
			startActivity(new Intent(this, OrderListActivity.class));
			break;
		case R.id.left_wallet:
			startActivity(new Intent(this, MyWalletActivity.class));
			break;
		case R.id.left_message:
			startActivity(new Intent(this, MessageCenterActivity.class));
			break;
		case R.id.left_recommend:
			startActivity(new Intent(this, RecommendActivity.class));
			break;
		case R.id.left_driver:
			startActivity(new Intent(this, DriverRecruitActivity.class));
			break;
		case R.id.left_about:
			startActivity(new Intent(this, AboutActivity.class));
			break;
		case R.id.left_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		default:
			break;
		}
		// Runs after every case, including a click with no matching id, so the menu is closed
		// behind the newly opened screen.
		resideMenu.closeMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 侧边栏显示缓存的用户头像与昵称
		SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
		// An empty default means no user has been cached, and the header keeps whatever it showed
		// before.
		String userStr = shared.getString("user", "");
		if (!"".equals(userStr)) {
			try {
				USER user = new USER();
				user.fromJson(new JSONObject(userStr));
				// Avatar and nickname are each checked on their own; a null one leaves that part
				// of the header unchanged.
				if (user.avatar != null) {
					ImageLoader.getInstance().displayImage(user.avatar.thumb, mAvatar,
							EcxApplication.options_head);
				}
				if (user.nickname != null) {
					mUserName.setText(Utils.replaceBlank(user.nickname));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
