/*
 * Collects a name, phone and address for an invoice on the order whose orderId came in the
 * launching intent, sends them through OrderHistoryModel, and closes when the server reports
 * success. On start an explanatory dialog is shown while no "invoice" value is stored in the
 * "user_info" preferences. Its cancel button stores "no" so the dialog stays hidden on later
 * visits, while its confirm button only dismisses it.
 */
package net.galtenex.ecx.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;

import net.galtenex.ecx.Model.OrderHistoryModel;
import net.galtenex.ecx.Protocol.orderhistoryResponse;
import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发票界面
 */
public class InvoiceActivity extends BaseActivity implements View.OnClickListener,BusinessResponse{
	/**
	 * 返回按钮
	 */
	private ImageView mBack;
	/**
	 * 标题
	 */
	private TextView mTitle;
	/**
	 * 客户名称
	 */
	private EditText mName;
	/**
	 * 联系方式
	 */
	private EditText mPhone;
	/**
	 * 地址
	 */
	private EditText mAddress;
	/**
	 * 确认按钮
	 */
	private Button mSure;
	/**
	 * sharedpreferences的存储对象
	 */
	public SharedPreferences shared;
	public SharedPreferences.Editor editor;
	private String invoice = "";
	/**
	 * 发送网络请求对象定义
	 */
	private OrderHistoryModel orderHistoryModel;
	/**
	 * 获得订单详情需要的传值
	 */
	private int orderId = 0;
	private TextView mMessage,msure,mnosure;
	private AlertDialog alarmdialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		Intent intent = getIntent();
		// orderId falls back to 0 when the extra is missing.
		orderId = intent.getIntExtra("orderId",0);
		orderHistoryModel = new OrderHistoryModel(this);
		// The listener is registered before any click, so the reply to getinvoice is delivered to
		// OnMessageResponse.
		orderHistoryModel.addResponseListener(this);
		initview();
	}
	private void initview() {
		//加载弹出框
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		View view=getLayoutInflater().inflate(R.layout.dialog_invoice,null);
		builder.setView(view);
		alarmdialog=builder.create();
		mMessage = (TextView) view.findViewById(R.id.tv_message);
		msure = (TextView) view.findViewById(R.id.tv_sure);
		mnosure = (TextView) view.findViewById(R.id.tv_nosure);
		shared = getSharedPreferences("user_info",MODE_PRIVATE);
		editor = shared.edit();
		TLog.log(shared.getString("invoice",invoice)+"invoice");
		// The stored value is looked up with the invoice field as the default, so the dialog shows
		// until something else has been saved.
		if (shared.getString("invoice",invoice).equals("")) {
			alarmdialog.show();
		}
		mMessage.setText("  乘客使用易出行车辆时您可以选择开具发票，服务结束后完成全额付款，我们会根据您提出的需求开具发票，发票开具时间为每个月月初1-3日，开具发票的时间为上个月内的易出行用车的发票，并在3-7个工作日内寄出，如果您的用车次数较多，可累计一定数量后统一为您开具。用车金额低于200元需支付8元邮费，用车金额大于200元（含200元），则无需支付邮费。");
		//获得确认按钮，并设置监听
		msure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm saves nothing, so the dialog appears again on the next visit.
				alarmdialog.dismiss();
			}
		});
		//获取取消按钮，并设置监听
		mnosure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit writes synchronously. Once "no" is stored, the check in initview is false
				// and the dialog stays hidden.
				editor.putString("invoice","no");
				editor.commit();
				alarmdialog.dismiss();
			}
		});
		//返回按钮点击事件
		mBack = (ImageView) findViewById(R.id.iv_back);
		mBack.setOnClickListener(this);
		//标题
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("索要发票");
		//客户名称,手机号,详细地址.获取控件
		mName = (EditText) findViewById(R.id.et_name);
		mPhone = (EditText) findViewById(R.id.et_phone);
		mAddress = (EditText) findViewById(R.id.et_address);
		// Limits the phone field to a numeric keyboard.
		mPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		//确认按钮
		mSure = (Button) findViewById(R.id.btn_sure);
		mSure.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			//返回按钮
			case R.id.iv_back:
				finish();
				break;
			//确认按钮
			case R.id.btn_sure:
				// All three fields must be non-empty. Text made only of spaces still counts as
				// filled, and there is no format check on the phone.
				if (!mName.getText().toString().equals("") && !mPhone.getText().toString().equals("") && !mAddress.getText().toString().equals("")){
					orderHistoryModel.getinvoice(orderId,mName.getText().toString(),mPhone.getText().toString(),mAddress.getText().toString());
				}else {
					Toast.makeText(this,"填写内容不能为空",Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		// Only a response URL ending in "/order/invoice" is handled. When succeed is not 1, the model
		// shows the server's reason and the screen stays open.
		if (url.endsWith("/order/invoice")) {
			orderhistoryResponse response = new orderhistoryResponse();
			response.fromJson(jo);
			if (response.succeed == 1) {
				Toast.makeText(this,"索要发票成功",Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}
}
