/*
 * Shows the user's invite code and offers two actions. The code is requested through UserModel
 * when the screen opens and set on the view when the /user/invite-code reply arrives. Share opens
 * WXEntryActivity with that code. The title-bar text opens a dialog for redeeming someone else's
 * code, and its /user/use-invite-code reply gives a toast.
 */
package net.galtenex.ecx.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;

import net.galtenex.ecx.Model.UserModel;
import net.galtenex.ecx.R;
import net.galtenex.ecx.wxapi.WXEntryActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐有奖界面
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private ImageView mBack;
	private TextView mRight;
	private TextView mTitle;
	private Button mShare;
	private UserModel userModel;
	private String invitecode = "";
	/**
	 * Built once in initview from dialog_change and reused; every opening clears the field and
	 * sets up the button again.
	 */
	private AlertDialog mChangedialog;
	private EditText mEtdialog;
	private Button dialog_btn_sure;
	private TextView mCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		userModel = new UserModel(this);
		userModel.addResponseListener(this);
		initview();
	}

	private void initview() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		mRight = (TextView) findViewById(R.id.tv_right);
		mRight.setText("使用邀请码");
		mRight.setVisibility(View.VISIBLE);
		mRight.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("推荐有奖");
		mCode = (TextView) findViewById(R.id.tv_invite_code);
		mShare = (Button) findViewById(R.id.btn_share);
		mShare.setOnClickListener(this);
		// Sent before the dialog is built; the reply fills mCode in OnMessageResponse, so until
		// then the share button sends whatever mCode already shows.
		userModel.getInviteCode();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View changeview = this.getLayoutInflater().inflate(R.layout.dialog_change, null);
		builder.setView(changeview);
		mChangedialog = builder.create();
		mEtdialog = (EditText) changeview.findViewById(R.id.et_changemessage);
		dialog_btn_sure = (Button) changeview.findViewById(R.id.btn_changemessage_sure);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			Intent intent = new Intent(RecommendActivity.this, WXEntryActivity.class);
			intent.putExtra("is_comment", false);
			// The TextView's CharSequence is passed as is, under "invitecode"; "is_comment" false
			// goes along with it.
			intent.putExtra("invitecode", mCode.getText());
			startActivity(intent);
			RecommendActivity.this.overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
			break;

		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_right:
			mChangedialog.show();
			mEtdialog.setText("");
			mEtdialog.setHint("请输入邀请码");
			dialog_btn_sure.setText("使 用");
			// Each opening replaces the previous listener, so only one handler is ever attached.
			dialog_btn_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					invitecode = mEtdialog.getText().toString();
					// Only an empty field is refused; text made of spaces passes and is sent. The
					// dialog is dismissed only after a request goes out.
					if (invitecode.equals("")) {
						Toast.makeText(RecommendActivity.this, "邀请码不能为空", Toast.LENGTH_SHORT).show();
					} else {
						userModel.useInviteCode(invitecode);
						mChangedialog.dismiss();
					}
				}
			});

			break;

		default:
			break;
		}

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		if (url.endsWith("/user/invite-code")) {

			// Reads the invite_code field that UserModel holds when it reports this URL.
			mCode.setText(userModel.invite_code);

		}
		if (url.endsWith("/user/use-invite-code")) {

			Toast.makeText(this, "邀请码使用成功，快到您的钱包查看吧", Toast.LENGTH_SHORT).show();
		}
	}

}
