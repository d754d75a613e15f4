/*
 * Shows the fee breakdown of a trip using only values passed in the starting Intent, with no
 * network request. The title is set and back closes the screen.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;

import net.galtenex.ecx.R;

/**
 * 费用详情界面
 */
public class PriceDetailActivity extends BaseActivity {

	private ImageView mBack;
	private TextView mTitle;
	private TextView mPrice;
	private TextView mTip;
	private TextView mStartPrice;
	private TextView mDistancePrice;
	private TextView mTimePrice;
	private TextView mLowPrice;
	private TextView mDistance;
	private TextView mTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pricedetial);
		inteview();

	}

	private void inteview() {
		Intent intent = getIntent();
		mBack = (ImageView) findViewById(R.id.iv_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mPrice = (TextView) findViewById(R.id.tv_price);
		mStartPrice = (TextView) findViewById(R.id.tv_startprice);
		mDistancePrice = (TextView) findViewById(R.id.tv_distanceprice);
		mTimePrice = (TextView) findViewById(R.id.tv_timeprice);
		mLowPrice = (TextView) findViewById(R.id.tv_lowprice);
		mTip = (TextView) findViewById(R.id.tv_tip);
		mDistance = (TextView) findViewById(R.id.tv_distance);
		mTime = (TextView) findViewById(R.id.tv_time);
		

		mTitle.setText("费用详情");
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The price parts are string extras, so a missing key leaves its view without a value. The
		// tip is an int extra shown as text, and it reads "0" when absent.
		mPrice.setText(intent.getStringExtra("price"));
		mTip.setText(intent.getIntExtra("tip", 0) + "");
		mStartPrice.setText(intent.getStringExtra("start"));
		mLowPrice.setText(intent.getStringExtra("min"));
		mDistancePrice.setText(intent.getStringExtra("distance"));
		mTimePrice.setText(intent.getStringExtra("time"));

	}

}
