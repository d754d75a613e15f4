/*
 * Shows a wallet screen with counts for two coupon types and a coin balance, and opens the
 * matching list screens. The coupon counts are fetched one after the other: the response for type
 * "1" triggers the request for type "2". The coin request is sent on its own. Responses are told
 * apart by their URL.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;

import net.galtenex.ecx.Model.CoinListModel;
import net.galtenex.ecx.Model.CouponListModel;
import net.galtenex.ecx.Protocol.coinResponse;
import net.galtenex.ecx.Protocol.couponResponse;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletActivity extends BaseActivity implements OnClickListener,
        BusinessResponse {
    private FrameLayout mFlbitcar;
    private FrameLayout mFlfen;
    private FrameLayout mFlcoupon;
    private FrameLayout mFlbalance;
    private CouponListModel couponListModel;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        couponListModel = new CouponListModel(this);
        couponListModel.addResponseListener(this);
        // Only the first count is requested here; its response in OnMessageResponse asks for the
        // second.
        couponListModel.getcouponcount(1, bitcar);
        coinListModel = new CoinListModel(this);
        coinListModel.addResponseListener(this);
        coinListModel.getcoin();
        initview();
    }

    private ImageView mBack;
    private TextView mTitle;
    private TextView mCouponCount;
    private TextView mBitcarCount;
    /**
     * One-character type codes. The response check compares only the URL's last character, so each
     * code must stay a single character.
     */
    private String bitcar = "1";
    private String coupon = "2";
    private CoinListModel coinListModel;
    private TextView mCoin;

    private void initview() {
        mBack = (ImageView) findViewById(R.id.iv_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText("我的钱包");
        mFlbitcar = (FrameLayout) findViewById(R.id.fl_bitcar);
        mFlbitcar.setOnClickListener(this);
        mFlfen = (FrameLayout) findViewById(R.id.fl_fen);
        mFlfen.setOnClickListener(this);
        mFlcoupon = (FrameLayout) findViewById(R.id.fl_coupon);
        mFlcoupon.setOnClickListener(this);
        mFlbalance = (FrameLayout) findViewById(R.id.fl_balance);
        mFlbalance.setOnClickListener(this);
        mCouponCount = (TextView) findViewById(R.id.tv_couponcount);
        mBitcarCount = (TextView) findViewById(R.id.tv_bitcarcount);
        mCoin = (TextView) findViewById(R.id.tv_fen);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.fl_bitcar:
                startActivity(new Intent(this, BitcarListActivity.class));
                break;
            case R.id.fl_coupon:
                startActivity(new Intent(this, CouponListActivity.class));
            break;
            case R.id.fl_fen:
                startActivity(new Intent(this, CoinListActivity.class));
                break;
        }

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // For a URL ending in ".../coupon/my-coupon-count1", dropping the last character leaves
        // the path, which matches. The trailing "1" equals bitcar, so it fills the bitcar count
        // and requests type "2". A trailing "2" fills the coupon count.
        if (url.substring(0,url.length()-1).endsWith("/coupon/my-coupon-count")) {
            if (url.substring(url.length()-1, url.length()).equals(bitcar)) {
                couponResponse response = new couponResponse();
                response.fromJson(jo);
                mBitcarCount.setText("" + response.count);
                couponListModel.getcouponcount(2, coupon);
            } else if (url.substring(url.length()-1, url.length()).equals(coupon)) {
                couponResponse response = new couponResponse();
                response.fromJson(jo);
                mCouponCount.setText("" + response.count);
            }

        }
        // The coin response is matched on its own path, independent of the coupon chain.
        if (url.endsWith("/user/coin")) {
            coinResponse response = new coinResponse();
            response.fromJson(jo);
            mCoin.setText(response.coin);
        }
    }
}
