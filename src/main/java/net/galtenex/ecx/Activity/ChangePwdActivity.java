/*
 * Collects the old password and a new one typed twice, checks locally that the two new entries
 * match and are not empty, and asks the model to change the password. A reply on the
 * change-password path shows a success toast and closes the screen. The model is created and this
 * activity registered as its listener before any click can reach it.
 */
package net.galtenex.ecx.Activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.BeeFramework.view.ToastView;
import com.androidquery.callback.AjaxStatus;

import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePwdActivity extends BaseActivity implements OnClickListener,BusinessResponse{
	private ImageView mBack;
	private TextView mTitle;
	private EditText mOldPwd,mNewPwd,mConfirm;
	private Button mCommit;
	private UserModel mUserModel;
	String oldpwd,newpwd;
	String confirm="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		mUserModel=new UserModel(this);
		mUserModel.addResponseListener(this);
		initview();
	}
	private void initview(){
		mBack=(ImageView) findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		mTitle=(TextView) findViewById(R.id.tv_title);
		mTitle.setText("设置");
		mOldPwd=(EditText) findViewById(R.id.et_oldpwd);
		mNewPwd=(EditText) findViewById(R.id.et_password);
		mConfirm=(EditText) findViewById(R.id.et_confirm);
		mCommit=(Button) findViewById(R.id.btn_commit);
		mCommit.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_commit:
			oldpwd=mOldPwd.getText().toString();
			newpwd=mNewPwd.getText().toString();
			confirm=mConfirm.getText().toString();
			// Match is checked before emptiness. Two empty fields give the empty-password message,
			// while one empty and one filled field give the mismatch message.
			if (newpwd.equals(confirm)) {
				if (newpwd.length()>0) {
					// confirm equals newpwd at this point, so either value would give the same
					// request.
					mUserModel.changePassword(oldpwd, confirm);
				}else {
					ToastView toast = new ToastView(this, getString(R.string.pwd_notnull));
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}else {
				ToastView toast = new ToastView(this, getString(R.string.pwd_equals));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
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
		// The reply body is not read; any reply on this path is shown as success.
		if (url.endsWith("/user/change-password")) {
			ToastView toast = new ToastView(this, getString(R.string.change_password_success));
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			finish();
		}
	}

	
}
