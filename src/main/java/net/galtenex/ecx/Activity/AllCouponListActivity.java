/*
 * Lists the coupons usable for an order amount and returns the chosen one to the caller. The
 * amount arrives as the float extra "money" and is passed to the coupon model on the first load
 * and on each pull-to-refresh; load-more asks the model for the next page without it. Every server
 * reply reaches OnMessageResponse, which stops the list indicators, binds or refreshes the adapter
 * over the model's publiccouponList, and turns load-more on or off from the reply's more flag. A
 * pick returns result code 0 with the coupon's id and value; leaving returns result code 1.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;

import net.galtenex.ecx.Adapter.CouponAdapter;
import net.galtenex.ecx.Model.CouponListModel;
import net.galtenex.ecx.Protocol.MYCOUPONS;
import net.galtenex.ecx.Protocol.couponResponse;
import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AllCouponListActivity extends BaseActivity implements BusinessResponse , IXListViewListener{
    private ImageView mBack;
    private TextView mTitle;

    private CouponListModel couponListModel;
    private CouponAdapter couponAdapter;
    private XListView mlistview;
    /**
     * Order amount from the launching intent; 0 when the extra is absent.
     */
    private float money;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponlist);
        money=getIntent().getFloatExtra("money",0);
        initview();
    }
    private void initview(){
        mTitle=(TextView)findViewById(R.id.tv_title);
        mTitle.setText("可用优惠券");
        mBack=(ImageView)findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 1 with no intent tells the caller nothing was picked, the same as
                // the Back key path in onKeyDown.
                setResult(1);
                finish();
            }
        });
        mlistview=(XListView)findViewById(R.id.coupon_listview);
        mlistview.setRefreshTime();
        couponListModel=new CouponListModel(this);
        couponListModel.addResponseListener(this);
        couponListModel.getallcouponList(money);
        TLog.log(money+"money");
        mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List rows are offset by one, so the coupon index is position - 1. The bounds
                // skip clicks on the header row and on rows past the coupon list.
                if (position > 0 && position - 1 < couponListModel.publiccouponList.size()) {
                    MYCOUPONS mycoupons=couponListModel.publiccouponList.get(position-1);
                    Intent intent=new Intent();
                    intent.putExtra("id",mycoupons.id);
                    intent.putExtra("value",mycoupons.value);
                    setResult(0,intent);
                    TLog.log(mycoupons.id+"+"+mycoupons.value);
                    finish();
                }
            }
        });
        mlistview.setPullRefreshEnable(true);
        mlistview.setPullLoadEnable(true);
        mlistview.setXListViewListener(this, 1);
        // The adapter is bound here only if the model's list already holds entries at this point;
        // otherwise the first reply binds it.
        if (couponListModel.publiccouponList != null && couponListModel.publiccouponList.size() > 0) {
            couponAdapter=new CouponAdapter(this,couponListModel.publiccouponList);
            mlistview.setAdapter(couponAdapter);
            mlistview.loadMoreHide();
        }

    }
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Both indicators are stopped before the URL check, so a reply for any URL ends a spinner
        // started by refresh or load-more.
        mlistview.stopRefresh();
        mlistview.stopLoadMore();
        if (url.endsWith("/coupon/list")){
            if (jo!=null){
                mlistview.loadMoreShow();
                // The adapter is given the model's list once; later replies only call
                // notifyDataSetChanged on it.
                if (couponAdapter == null) {
                    couponAdapter=new CouponAdapter(this,couponListModel.publiccouponList);
                    mlistview.setAdapter(couponAdapter);
                } else {
                    couponAdapter.notifyDataSetChanged();
                }
                couponResponse couponresponse=new couponResponse();
                couponresponse.fromJson(jo);
                // A more value of 0 means there is no further page, so pull-to-load is switched
                // off; any other value keeps it on.
                if (couponresponse.more == 0) {
                    mlistview.stopLoadMore();
                    mlistview.setPullLoadEnable(false);
                } else {
                    mlistview.stopLoadMore();
                    mlistview.setPullLoadEnable(true);
                }
            }else{
                // A null reply hides the list only when nothing has loaded yet; rows already shown
                // stay visible.
                if(couponListModel.publiccouponList.size()==0) {
                    mlistview.setVisibility(View.GONE);
                }
            }


        }

    }

    @Override
    public void onRefresh(int id) {
        couponListModel.getallcouponList(money);
    }

    @Override
    public void onLoadMore(int id) {
        couponListModel.getallcouponListmore();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press of Back, not auto-repeats, sets result 1 and finishes; the event
        // still goes on to the default handling below.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(1);
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

}
