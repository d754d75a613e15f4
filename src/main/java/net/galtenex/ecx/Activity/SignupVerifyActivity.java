/*
 * Signs up a new user from a mobile number, an SMS code and a password. The code button checks the
 * number and asks UserModel for a code. When the server confirms, a background thread counts down
 * once a second and posts to the handler, which updates the button text on the main thread. The
 * sign-up button checks all three fields before calling UserModel.signup, and OnMessageResponse
 * tells the replies apart by URL suffix.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;

import net.galtenex.ecx.APIErrorCode;
import net.galtenex.ecx.EcxApplication;
import net.galtenex.ecx.MessageConstant;
import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.Protocol.commonResponse;
import net.galtenex.ecx.Protocol.usersigninResponse;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册：手机号、短信验证码、密码。注册成功即登录，通知登录页关闭并进入主页。
 */
public class SignupVerifyActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	/** 倒计时秒数，同时是倒计时消息码 */
	private static final int DOWNTIME = 60;
	/** 重新获取验证码 */
	private static final int AGAIN = 801;

	private ImageView mBack;
	private EditText et_mobile, et_verify_code, et_password;
	private Button btn_get_verify_code, btn_signup;
	private UserModel mUserModel;

	/** -1：没有倒计时，0：倒计时中 */
	private int countdownStatus = -1;
	/**
	 * Shared by the countdown thread, which decrements it, and the handler, which prints it; it is
	 * set back to DOWNTIME when a countdown ends.
	 */
	int currentTime = DOWNTIME;

	/**
	 * Created on the main thread as the activity is built, so its messages run there and may
	 * change the button.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNTIME:
				btn_get_verify_code.setText(currentTime + "秒后重新获取");
				break;
			case AGAIN:
				btn_get_verify_code.setText("重新获取");
				countdownStatus = -1;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_signup_verify);
		mUserModel = new UserModel(this);
		mUserModel.addResponseListener(this);

		mBack = (ImageView) findViewById(R.id.iv_back);
		((TextView) findViewById(R.id.tv_title)).setText("注册");
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_mobile.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		et_verify_code.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_get_verify_code = (Button) findViewById(R.id.btn_get_verify_code);
		btn_signup = (Button) findViewById(R.id.btn_signup);

		mBack.setOnClickListener(this);
		btn_get_verify_code.setOnClickListener(this);
		btn_signup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All three fields are read on every click, even the back arrow, because the cases below
		// share them.
		String mobile = et_mobile.getText().toString();
		String code = et_verify_code.getText().toString();
		String password = et_password.getText().toString();
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_get_verify_code:
			if (checkMobile(mobile)) {
				mUserModel.Get_verification_code(mobile);
			}
			break;
		case R.id.btn_signup:
			if (!checkMobile(mobile)) {
				return;
			}
			if ("".equals(code)) {
				showToast(getString(R.string.please_input_verify_code));
				et_verify_code.requestFocus();
				return;
			}
			if ("".equals(password)) {
				showToast(getString(R.string.please_input_password));
				et_password.requestFocus();
				return;
			}
			// Both bounds are inclusive: 6 and 20 characters pass, while 5 or 21 are rejected.
			if (password.length() < 6 || password.length() > 20) {
				showToast(getString(R.string.please_enter_correct_password_format));
				et_password.requestFocus();
				return;
			}
			mUserModel.signup(mobile, code, password);
			break;
		default:
			break;
		}
	}

	/** 手机号不能为空且不少于11位 */
	private boolean checkMobile(String mobile) {
		if ("".equals(mobile)) {
			showToast(getString(R.string.please_input_mobile_phone));
			et_mobile.requestFocus();
			return false;
		}
		// Only the length is checked, and only from below; the input type keeps the field to
		// numbers. For example, 10 digits are rejected and 11 or 12 pass.
		if (mobile.length() < 11) {
			showToast(getString(R.string.wrong_mobile_phone));
			et_mobile.requestFocus();
			return false;
		}
		return true;
	}

	private void showToast(String text) {
		ToastView toast = new ToastView(this, text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/** 倒计时，每秒更新一次按钮文字 */
	private void downTime() {
		new Thread() {
			@Override
			public void run() {
				// The thread posts while the count is 60, sleeps a second and drops to 59, and
				// goes on like this down to a post at 1 and a drop to 0; it then posts AGAIN and
				// resets the count to 60.
				while (currentTime > 0) {
					handler.sendEmptyMessage(DOWNTIME);
					SystemClock.sleep(1000);
					currentTime--;
				}
				handler.sendEmptyMessage(AGAIN);
				currentTime = DOWNTIME;
			}
		}.start();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith("/user/sendverifycode")) {
			commonResponse response = new commonResponse();
			response.fromJson(jo);
			if (response.succeed == 1) {
				// A second successful code request during a countdown starts no new thread,
				// because countdownStatus stays 0 until the handler handles AGAIN.
				if (countdownStatus == -1) {
					countdownStatus = 0;
					downTime();
				}
			} else {
				showToast(response.error_desc);
			}
		} else if (url.endsWith("/user/signup")) {
			usersigninResponse response = new usersigninResponse();
			response.fromJson(jo);
			if (response.succeed == 1) {
				// 通知登录页关闭
				Message msg = new Message();
				msg.what = MessageConstant.SIGN_UP_SUCCESS;
				EventBus.getDefault().post(msg);
				// The new user's id, turned into a string, becomes the push alias.
				EcxApplication.context().setJpushAlias("" + response.user.id);
				startActivity(new Intent(this, MainActivity.class));
				finish();
			} else if (response.error_code == APIErrorCode.MOBILE_EXIST) {
				showToast(getString(R.string.mobile_exist));
				et_mobile.requestFocus();
			} else {
				showToast(response.error_desc);
			}
		}
	}
}
