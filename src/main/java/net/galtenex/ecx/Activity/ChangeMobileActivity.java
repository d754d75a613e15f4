/*
 * Moves the account to a new phone number. The number is checked locally, a verification code is
 * requested for it, and the number, the code and the password handed in by the previous screen are
 * sent to change it. Fields are bound by annotation injection in onCreate before initview uses
 * them. Server replies arrive in OnMessageResponse, which starts a 60-second resend countdown
 * after a code is sent and closes the screen after a successful change. onDestroy stops the
 * countdown.
 */
package net.galtenex.ecx.Activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.androidquery.callback.AjaxStatus;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.Protocol.userverifycodeResponse;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileActivity extends BaseActivity implements OnClickListener,BusinessResponse{
	@ViewInject(R.id.iv_back)
	private ImageView mBack;
	@ViewInject(R.id.tv_title)
	private TextView mTitle;
	@ViewInject(R.id.et_mobile)
	private EditText mMobile;
	@ViewInject(R.id.et_verify_code)
	private EditText mVerifyCode;
	@ViewInject(R.id.btn_get_verify_code_again)
	private Button mAgain;
	@ViewInject(R.id.btn_commit)
	private Button mCommit;
	private UserModel mUserModel;
	private TimeCount mTime;
	/**
	 * Password passed in as an extra by the launching screen. It is only forwarded with the change
	 * request.
	 */
	private String password;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changemobile);
		ViewUtils.inject(this);
		initview();
		mUserModel=new UserModel(this);
		mUserModel.addResponseListener(this);
	}
	private void initview(){
		password=getIntent().getStringExtra("password");
		mTitle.setText("更换手机号");
		mBack.setOnClickListener(this);
		mAgain.setOnClickListener(this);
		mCommit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Read on every click. Both the commit and the resend paths require a non-empty number of
		// at least 11 characters.
		String mobile = mMobile.getText().toString();
		String verify_code = mVerifyCode.getText().toString().trim();
		switch (v.getId()) {
		case R.id.btn_commit:
			if ("".equals(mobile)) {
				ToastView toast = new ToastView(this, getString(R.string.please_input_mobile_phone));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mMobile.requestFocus();
			}else if(mobile.length()<11){
				ToastView toast = new ToastView(this, getString(R.string.wrong_mobile_phone));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mMobile.requestFocus();
			}else if ("".equals(verify_code)) {
				ToastView toast = new ToastView(this, getString(R.string.please_input_verify_code));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mVerifyCode.requestFocus();
			}else {
				mUserModel.changeMobile(mobile, verify_code, password);
			}
			break;
		case R.id.btn_get_verify_code_again:
			if ("".equals(mobile)) {
				ToastView toast = new ToastView(this, getString(R.string.please_input_mobile_phone));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mMobile.requestFocus();
			}else if(mobile.length()<11){
				ToastView toast = new ToastView(this, getString(R.string.wrong_mobile_phone));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
				mMobile.requestFocus();
			}else {
				mUserModel.getVerifyCodeforchange(mobile, 6);
			}
			break;
		case R.id.iv_back:
			finish();
		default:
			break;
		}
	}
	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith("/user/sendverifycodebyuid")) {
			userverifycodeResponse response = new userverifycodeResponse();
			response.fromJson(jo);
			if (response.succeed == 1) {
				Toast.makeText(this, "验证码已发送，请注意查收", Toast.LENGTH_SHORT).show();
				// Runs for 60,000 ms with 1,000 ms ticks, so the resend button counts down in
				// whole seconds before it becomes usable again.
				mTime = new TimeCount(1000 * 60, 1000);
				mTime.start();
			} else {
				// On failure only the focus moves back to the number field.
				mMobile.requestFocus();
			}
		}else if (url.endsWith("/user/change-mobile")) {
			userverifycodeResponse response = new userverifycodeResponse();
			response.fromJson(jo);
			// A failed change leaves the screen open; the model shows the server's reason.
			if (response.succeed==1) {
				Toast.makeText(this, "修改手机号成功", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
	@Override
	protected void onDestroy() {
		// The countdown would otherwise go on updating this screen after it is gone.
		if (mTime != null) {
			mTime.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Drives the resend button. Each tick disables it and shows the remaining whole seconds, so
	 * 45,999 ms left shows 45. The finish restores the resend text and makes the button clickable
	 * again.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕
			mAgain.setText(getString(R.string.get_verify_code_again));
			mAgain.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程
			mAgain.setClickable(false);
			mAgain.setText(millisUntilFinished / 1000 + getString(R.string.resend_after));
		}
	}



}
