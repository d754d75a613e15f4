/*
 * Lets a user reset a forgotten password: each click reads the mobile, code and both password
 * fields, then asks UserModel either to send a verification code or to submit the reset. Server
 * replies arrive in OnMessageResponse. A successful send starts a countdown on the resend button,
 * and a successful reset closes the screen. The countdown runs on a background thread that posts
 * messages to the Handler, which rewrites the button label. countdownStatus stops a second
 * successful send from starting another countdown while one is running.
 */
package net.galtenex.ecx.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.androidquery.callback.AjaxStatus;

import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.Protocol.commonResponse;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends Activity implements View.OnClickListener,BusinessResponse {
	private EditText et_mobile;
	private EditText et_verify_code;
	private EditText password;
	private EditText Inputagain;
	private ImageView imageView1;
	private Button btn_signup_complete;
	private Button btn_get_verify_code_again;
	private String mobile;
	private JSONObject jo;
	/** 请求service */
	private UserModel mUserModel;
	/** 验证码 */
	private String verify_code;
	/** 确认密码 */
	private String ne_password;
	/** 密码 */
	private String new_password;
	/** 重新获取验证码 */
	private static final int AGAIN = 801;
	/**
	 * 定义倒计时时间
	 * */
	private static final int DOWNTIME = 60;
	/**
	 * 0：倒计时开始，-1：倒计时结束
	 * */
	private int countdownStatus = -1;
	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	int currentTime = DOWNTIME;
	/**
	 * Created as a field, so it is bound to the main thread's looper and may touch views. Message
	 * codes reuse the constants: AGAIN (801) restores the label, and DOWNTIME doubles as the tick
	 * code and the countdown length. At currentTime 42 a tick shows "42秒后重新获取".
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case AGAIN:
				btn_get_verify_code_again.setText("重新获取");
				// Going back to -1 lets the next successful code request start a fresh countdown.
				countdownStatus = -1;
				break;
			case DOWNTIME:
				btn_get_verify_code_again.setText(currentTime + "秒后重新获取");
				break;

			}

		}

	};

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.b3_password);
		init();
	}

	/** 初始化 */
	private void init() {
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setOnClickListener(this);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_verify_code = (EditText) findViewById(R.id.et_verify_code);
		password = (EditText) findViewById(R.id.password);
		Inputagain = (EditText) findViewById(R.id.Inputagain);
		btn_signup_complete = (Button) findViewById(R.id.btn_signup_complete);
		btn_signup_complete.setOnClickListener(this);
		btn_get_verify_code_again = (Button) findViewById(R.id.btn_get_verify_code_again);
		btn_get_verify_code_again.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// All four inputs are read on every click, including the back image.
		mobile = et_mobile.getText().toString();
		verify_code = et_verify_code.getText().toString();
		ne_password = Inputagain.getText().toString();
		new_password = password.getText().toString();
		switch (v.getId()) {
		case R.id.imageView1:
			Intent intent = new Intent(ForgetPasswordActivity.this, SigninActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_signup_complete:
			// Only the two password entries are compared here. The mobile number and code are
			// judged by the server.
			if (ne_password.equals(new_password)) {
				// Each submit builds a new UserModel and registers this activity so that its reply
				// reaches OnMessageResponse.
				mUserModel = new UserModel(ForgetPasswordActivity.this);
				mUserModel.addResponseListener(this);
				mUserModel.Retrieve_password(mobile, verify_code, new_password);
				System.out.println("----mobile-----"+ mobile);
			} else {
				Toast.makeText(ForgetPasswordActivity.this, "二次输入密码不一致", Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btn_get_verify_code_again:
			mUserModel = new UserModel(ForgetPasswordActivity.this);
			mUserModel.addResponseListener(this);
			// The countdown does not start here. It starts only after the server confirms the
			// send.
			mUserModel.Get_verification_code(mobile);
			break;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * 定时器
	 * 
	 * */
	private void downTime() {
		// Each loop posts a tick, sleeps one second, then decrements. With DOWNTIME 60 the label
		// shows 60 down to 1, and AGAIN follows about 60 seconds later. currentTime is then reset
		// to 60 for the next run.
		new Thread() {
			public void run() {
				while (currentTime > 0) {

					handler.sendEmptyMessage(DOWNTIME);
					SystemClock.sleep(1000);
					currentTime--;
				}
				handler.sendEmptyMessage(AGAIN);
				currentTime = DOWNTIME;
			};
		}.start();
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith("/user/sendverifycode")) {
			commonResponse response = new commonResponse();
			response.fromJson(jo);
			if (response.succeed == 1) {
				// Sets the flag to 0 before starting, so repeated successful sends during a
				// running countdown do not launch extra threads.
				if (countdownStatus == -1) {
					countdownStatus = 0;
					downTime();
				}
			} else {
				// On failure the server's error_desc is shown centred, and no countdown starts.
				ToastView toast = new ToastView(ForgetPasswordActivity.this, response.error_desc);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else if (url.endsWith("/user/forget-password")) {
			commonResponse response = new commonResponse();
			response.fromJson(jo);
			if (response.succeed == 1) {
				Toast.makeText(ForgetPasswordActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				// Closing the screen returns to whatever launched it.
				ForgetPasswordActivity.this.finish();
			} else {
				ToastView toast = new ToastView(ForgetPasswordActivity.this, response.error_desc);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}
}
