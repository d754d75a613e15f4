/*
 * Shows the user's own taxi coupons in a pull-to-refresh list. The first load and each refresh
 * call the coupon model's getcouponList(1), and load-more calls getcouponListMore(1). Each
 * coupon-list reply rebinds the adapter through setAdapterCont and sets load-more from the model's
 * publicMore. Row taps have no listener and the screen sets no result.
 */
package net.galtenex.ecx.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;

import net.galtenex.ecx.Adapter.CouponAdapter;
import net.galtenex.ecx.Model.CouponListModel;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class BitcarListActivity extends BaseActivity implements BusinessResponse,IXListViewListener{
    private ImageView mBack;
    private TextView mTitle;

    private CouponListModel couponListModel;
    private CouponAdapter couponAdapter;
    private XListView mlistview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponlist);
        initview();
    }
    private void initview(){
        mTitle=(TextView)findViewById(R.id.tv_title);
        mTitle.setText("我的打车券");
        mBack=(ImageView)findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
            }
        });
        mlistview=(XListView)findViewById(R.id.coupon_listview);
        couponListModel=new CouponListModel(this);
        couponListModel.addResponseListener(this);
        couponListModel.getcouponList(1);
        mlistview.setPullRefreshEnable(true);
        mlistview.setPullLoadEnable(true);
        mlistview.setXListViewListener(this, 1);
        // The adapter is bound at once only if the model's list already has entries; otherwise the
        // first reply binds it.
        if (couponListModel.publiccouponList != null && couponListModel.publiccouponList.size() > 0) {
            couponAdapter=new CouponAdapter(this,couponListModel.publiccouponList);
            mlistview.setAdapter(couponAdapter);
            mlistview.loadMoreHide();
        }

    }
    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        mlistview.stopRefresh();
        mlistview.stopLoadMore();
        if (url.endsWith("/coupon/list")){
                setAdapterCont();
            // The more flag is read from the model, not parsed from the reply; 0 disables
            // pull-to-load.
            if (couponListModel.publicMore==0) {
                mlistview.setPullLoadEnable(false);
            } else {
                mlistview.setPullLoadEnable(true);
            }
        }

    }
    /**
     * Creates the adapter on first use. Afterwards it points the adapter's mList at the model's
     * current publiccouponList before notifying, so the adapter follows the model even if the
     * model swaps in a new list object.
     */
    private void setAdapterCont() {
        mlistview.loadMoreShow();
        if (couponAdapter == null) {
            couponAdapter=new CouponAdapter(this,couponListModel.publiccouponList);
            mlistview.setAdapter(couponAdapter);
        } else {
            couponAdapter.mList=couponListModel.publiccouponList;
            couponAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh(int id) {
        couponListModel.getcouponList(1);
    }

    @Override
    public void onLoadMore(int id) {
        couponListModel.getcouponListMore(1);
    }
}
