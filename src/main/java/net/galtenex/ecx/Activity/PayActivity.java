/*
 * Runs the payment step for one order, whose id, price and tip come in the starting Intent. At
 * start it asks PayModel which coupon this price can earn. The user may pick a coupon from
 * AllCouponListActivity, which lowers the shown amount, and then chooses a method with the radio
 * group. Paying sends a request. The /order/pay reply starts the in-app payment screen, whose
 * answer comes back to onActivityResult. A "pay_succeed" event or a pull-to-refresh reloads the
 * order, and order_status 4 moves on to UseCarDetialActivity. Both models report to the single
 * OnMessageResponse, which tells replies apart by URL ending.
 */
package net.galtenex.ecx.Activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import de.greenrobot.event.EventBus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.ViewUtils;

import java.text.DecimalFormat;

import net.galtenex.ecx.Model.OrderPublishModel;
import net.galtenex.ecx.Model.PayModel;
import net.galtenex.ecx.Protocol.couponResponse;
import net.galtenex.ecx.Protocol.orderpublishResponse;
import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {

	private PayModel payModel;
	private LinearLayout mVoucher;
	private int orderId;
	private ImageView mBack;
	private RadioGroup mRadioGroup;
	private TextView mTitle;
	private Button mPay;
	private RadioButton mRbweixin;
	private RadioButton mRbzhifubao;
	private RadioButton mRbdaifu;
	/**
	 * Starts at 2, the code the radio listener gives rb_zhifubao; rb_weixin gives 3 and rb_daifu
	 * gives 4, and 5 is set only when a picked coupon covers the whole price.
	 */
	private int payCode = 2;
	private LinearLayout mllpay;
	private TextView mprice, mTip, mvalue;
	/**
	 * Holds the unreduced price from the "price" extra; each coupon pick subtracts from this value
	 * again rather than from the amount on screen.
	 */
	private String price = "";
	private int tip = 0;
	private OrderPublishModel morderPublishModel;
	PullToRefreshScrollView mPullRefreshScrollView;
	/**
	 * Two decimals with a leading zero below 1, so 0.5 formats as "0.50" and 7.5 as "7.50".
	 */
	DecimalFormat df = new DecimalFormat("0.00");
	/**
	 * Id of the coupon picked from the list, 0 until a pick is made; sent with payOrder.
	 */
	private int couponId;
	private int value;
	private LinearLayout mllQuan;
	private TextView mtvQuan;
	/**
	 * Id of a coupon the server offers for this price, filled from the /coupon/can-get-coupon
	 * reply; stays 0 if none is offered, and is passed to payOrder next to couponId.
	 */
	private int getcouponId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		ViewUtils.inject(this);
		payModel = new PayModel(this);
		payModel.addResponseListener(this);
		Intent intent = getIntent();
		orderId = intent.getIntExtra("id", 0);
		price = intent.getStringExtra("price");
		tip = intent.getIntExtra("tip", 0);
		morderPublishModel = new OrderPublishModel(this);
		morderPublishModel.addResponseListener(this);
		// Registered here and unregistered in onDestroy, so onEvent only receives posts while this
		// screen exists.
		EventBus.getDefault().register(this);
		// Runs after both listeners are added because it already sends the coupon request; it also
		// parses price, so the "price" extra must hold a number or Double.valueOf throws.
		initview();
	}

	private void initview() {
		// The current time, formatted once, becomes the "last loaded" label and is not refreshed
		// on later pulls.
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		mPullRefreshScrollView = (PullToRefreshScrollView) this.findViewById(R.id.pull_refresh_scrollview);
		// 下拉刷新
		String pullLabel = "下拉刷新";
		String refreshingLabel = "加载中...";
		String releaseLabel = "释放刷新";
		String lastLabel = "最后加载时间:" + label;
		// Each of the four labels gets one color span over its full length, from 0 to its length.
		SpannableString spanPullLabel = new SpannableString(pullLabel);
		spanPullLabel.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.blue_4e93e3)), 0, pullLabel.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		SpannableString spanRefreshingLabel = new SpannableString(refreshingLabel);
		spanRefreshingLabel.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.blue_4e93e3)), 0, refreshingLabel.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		SpannableString spanReleaseLabel = new SpannableString(releaseLabel);
		spanReleaseLabel.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.blue_4e93e3)), 0, releaseLabel.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		SpannableString spanLastLabel = new SpannableString(lastLabel);
		spanLastLabel.setSpan(new ForegroundColorSpan(this.getResources().getColor(R.color.blue_4e93e3)), 0, lastLabel.length(),
				Spannable.SPAN_INCLUSIVE_INCLUSIVE);

		mPullRefreshScrollView.getLoadingLayoutProxy().setPullLabel(spanPullLabel);
		mPullRefreshScrollView.getLoadingLayoutProxy().setRefreshingLabel(spanRefreshingLabel);
		mPullRefreshScrollView.getLoadingLayoutProxy().setReleaseLabel(spanReleaseLabel);
		mPullRefreshScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(spanLastLabel);

		mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {

				// The reply lands in the /order/info branch, which always ends the refresh
				// animation.
				morderPublishModel.publishgetorderinfo(orderId);
			}
		});
		mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mprice = (TextView) findViewById(R.id.tv_price);
		mTip = (TextView) findViewById(R.id.tv_tip);
		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRbzhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);
		mRbweixin = (RadioButton) findViewById(R.id.rb_weixin);
		mRbdaifu = (RadioButton) findViewById(R.id.rb_daifu);
		mVoucher = (LinearLayout) findViewById(R.id.layout_voucher);
		mVoucher.setOnClickListener(this);
		mllpay = (LinearLayout) findViewById(R.id.ll_paytype);
		mllQuan = (LinearLayout) findViewById(R.id.ll_quan);
		mtvQuan = (TextView) findViewById(R.id.tv_quan);
		mvalue = (TextView) findViewById(R.id.tv_value);
		mPay = (Button) findViewById(R.id.btn_pay);
		mTitle.setText("支付");
		// Below 1 a "0" is put before the string as received, so ".5" shows as "0.5"; "7.5" is
		// shown unchanged.
		if (Double.valueOf(price) < 1) {

			mprice.setText("0" + price);
		} else {
			mprice.setText(price);
		}
		if (tip != 0) {
			mTip.setVisibility(View.VISIBLE);
			mTip.setText("(含小费" + tip + "元)");
		}

		// Asks which coupon this price can earn; the answer fills the ll_quan banner in
		// OnMessageResponse.
		payModel.getcoupon(Float.parseFloat(price));
		mPay.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_zhifubao) {
					payCode = 2;

				} else if (checkedId == R.id.rb_weixin) {
					payCode = 3;
				} else if (checkedId == R.id.rb_daifu) {
					payCode = 4;
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_voucher:
			Intent intent = new Intent(PayActivity.this, AllCouponListActivity.class);
			// The price goes as a float "money" extra, and request code 0 routes the pick back to
			// the coupon branch of onActivityResult.
			intent.putExtra("money", Float.parseFloat(price));
			startActivityForResult(intent, 0);
			break;
		case R.id.btn_pay:
			TLog.log(String.valueOf(payCode));
			if (payCode == 4) {
				// Code 4 uses a separate request that carries only the order id, with no coupon;
				// its reply shows the toast in the /order/request-pay branch.
				payModel.paydaifu(orderId);
			} else {
				// Codes 2, 3 and 5 all come here; with 5 the coupon covers the full price.
				payModel.payOrder(orderId, payCode, couponId,getcouponId);
			}

			break;

		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK answer is read as a payment result, whatever its request code; the payment
		// screen is started with code 1 from OnMessageResponse.
		if (resultCode == RESULT_OK) {
			String result = data.getExtras().getString("pay_result");
			if (result.equals("success")) {

				Intent intent = new Intent(PayActivity.this, UseCarDetialActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				// finish does not leave the method, so the lines below still run; the toast is
				// skipped for "success".
				finish();
			}
			String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
			String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
			// Code 5 leaves nothing to pay through the payment screen, so its answer is not shown.
			if (!result.equals("success") && payCode != 5) {
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 0 && resultCode == 0 && data != null) {
			// Reached only with a pick: a coupon list left with back answers RESULT_CANCELED (0)
			// with no data.
			couponId = data.getIntExtra("id", 0);
			value = data.getIntExtra("value", 0);
			mvalue.setText(String.valueOf(value) + "元");
			// Example: price "8" with a 10 coupon gives -2, so 0 is shown, ll_paytype is hidden
			// and code 5 is used.
			if (Double.valueOf(price) - value <= 0) {
				mprice.setText("0");
				mllpay.setVisibility(View.GONE);
				payCode = 5;
				TLog.log(Double.valueOf(price) + "price");

			} else {
				mllpay.setVisibility(View.VISIBLE);
				// Example: price "30" with a 10 coupon shows "20.00".
				mprice.setText(df.format(Double.valueOf(price) - value));		
				// Back from 5 to the code of the radio button that is checked.
				int checkedId = mRadioGroup.getCheckedRadioButtonId();
				payCode = checkedId == R.id.rb_weixin ? 3 : checkedId == R.id.rb_daifu ? 4 : 2;
			}

		}
	}

	/**
	 * EventBus hands every posted String here; "pay_succeed" starts the same order-info request as
	 * a pull.
	 */
	public void onEvent(final String event) {
		if (event.equals("pay_succeed")) {
			morderPublishModel.publishgetorderinfo(orderId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
		TLog.log("url+jo" + url + jo);
		if (url.endsWith("/order/request-pay")) {
			Toast.makeText(this, "申请司机代付成功", Toast.LENGTH_SHORT).show();
		}
		if (url.endsWith("/order/info")) {

			orderpublishResponse response = new orderpublishResponse();
			response.fromJson(jo);
			// Only status 4 leaves for the detail screen. Any other status just stops the refresh
			// spinner and stays here.
			if (response.order_info.order_status == 4) {
				mPullRefreshScrollView.onRefreshComplete();
				Intent intent = new Intent(PayActivity.this, UseCarDetialActivity.class);
				intent.putExtra("orderId", orderId);
				startActivity(intent);
				finish();

			} else {
				mPullRefreshScrollView.onRefreshComplete();
			}

		}
		if (url.endsWith("/order/pay")) {
			Intent intent = new Intent();
			String packageName = getPackageName();
			ComponentName componentName = new ComponentName(packageName,
					packageName + ".wxapi.WXPayEntryActivity");
			intent.setComponent(componentName);
			// The "charge" string from the reply is passed on under this key, or an empty string
			// if the reply has none.
			intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE",
					jo.optString("charge"));
			startActivityForResult(intent, 1);
		}
		if (url.endsWith("/coupon/can-get-coupon")) {
			couponResponse response=new couponResponse();
			response.fromJson(jo);
			// A non-null name counts as a coupon being offered; its id is kept for payOrder and
			// the banner shows its value.
			if (response.coupon.name!=null) {
				getcouponId=response.coupon.id;
				mllQuan.setVisibility(View.VISIBLE);
				mtvQuan.setText("您可以获得一张 " + response.coupon.value +"元优惠券");
			}			
		}
	}
}
