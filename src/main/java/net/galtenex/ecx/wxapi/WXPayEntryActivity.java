/*
 * Takes the charge string passed under EXTRA_CHARGE, hands it to the payment call, and returns
 * that call's pay_result, error_msg and extra_msg to the caller as the activity result before
 * closing.
 */
package net.galtenex.ecx.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.BeeFramework.activity.BaseActivity;
import com.payment.PaymentStandIn;

/**
 * 支付：把 /order/pay 返回的 charge 交给支付端，并把结果以 pay_result
 * （"success"、"fail"、"cancel"）返回给调用者。
 */
public class WXPayEntryActivity extends BaseActivity {
	/** The key under which the caller passes the charge. */
	public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String charge = getIntent().getStringExtra(EXTRA_CHARGE);
		PaymentStandIn.Result result = PaymentStandIn.pay(charge);
		Intent data = new Intent();
		data.putExtra("pay_result", result.payResult);
		data.putExtra("error_msg", result.errorMsg);
		data.putExtra("extra_msg", result.extraMsg);
		// RESULT_OK is set whatever the outcome, so callers must read pay_result, not the result
		// code, to tell success from fail or cancel.
		setResult(RESULT_OK, data);
		finish();
	}
}
