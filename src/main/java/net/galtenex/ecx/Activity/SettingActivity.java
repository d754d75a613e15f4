/*
 * Shows the settings screen: the back arrow closes it, the password row opens the password change
 * screen, and sign-out ends the session and restarts at the sign-in screen.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;

import net.galtenex.ecx.EcxApplication;
import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.R;

/**
 * 设置：修改密码、退出登录。
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBack;
	private TextView mTitle;
	private LinearLayout mChangePwd;
	private Button mSignout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_setting);
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("设置");
		mChangePwd = (LinearLayout) findViewById(R.id.ll_change_pwd);
		mSignout = (Button) findViewById(R.id.btn_signout);
		mBack.setOnClickListener(this);
		mChangePwd.setOnClickListener(this);
		mSignout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_change_pwd:
			// Only opens the other screen; this activity stays beneath it and is shown again when
			// the user comes back.
			startActivity(new Intent(this, ChangePwdActivity.class));
			break;
		case R.id.btn_signout:
			// 清除会话与缓存的用户，重置推送别名，回到登录页并清空任务栈
			new UserModel(this).signout();
			EcxApplication.context().setJpushAlias("");
			Intent intent = new Intent(this, SigninActivity.class);
			// CLEAR_TASK works only together with NEW_TASK; it removes every activity in the task,
			// so back from the sign-in screen cannot return to signed-in screens.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
}
