/*
 * Lets a passenger report the driver of one order. onCreate reads the order id and registers the
 * activity as the listener of an OrderInfoModel. The submit button checks the text and asks the
 * model to send it, and the server's answer comes back through OnMessageResponse, which closes the
 * screen only on success.
 */
package net.galtenex.ecx.Activity;

import android.os.Bundle;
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

import net.galtenex.ecx.Model.OrderInfoModel;
import net.galtenex.ecx.Protocol.commonResponse;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 举报：乘客写下本订单司机的情况并提交。
 */
public class G0_ReportActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
	private ImageView mBack;
	private TextView mTitle;
	private EditText mContent;
	private Button mSubmit;
	private OrderInfoModel mOrderInfoModel;
	/** 0 when the caller passes no "orderId" extra. */
	private int orderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_report);
		orderId = getIntent().getIntExtra("orderId", 0);
		mOrderInfoModel = new OrderInfoModel(this);
		mOrderInfoModel.addResponseListener(this);

		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("举报司机");
		mContent = (EditText) findViewById(R.id.et_report);
		mSubmit = (Button) findViewById(R.id.btn_report);
		mBack.setOnClickListener(this);
		mSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_report:
			// Trimmed so that text made only of spaces counts as empty, and the trimmed text is
			// what gets sent.
			String content = mContent.getText().toString().trim();
			if ("".equals(content)) {
				showToast("举报内容不能为空");
				mContent.requestFocus();
				return;
			}
			mOrderInfoModel.report(orderId, content);
			break;
		default:
			break;
		}
	}

	private void showToast(String text) {
		ToastView toast = new ToastView(this, text);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only replies whose URL ends with the report path are handled; a reply for any other URL
		// is ignored.
		if (url.endsWith("/order/report")) {
			commonResponse response = new commonResponse();
			response.fromJson(jo);
			if (response.succeed == 1) {
				showToast("举报成功，我们会尽快处理");
				finish();
			} else {
				// On failure the screen stays open with the typed text, so the user can correct it
				// and submit again.
				showToast(response.error_desc);
			}
		}
	}
}
