/*
 * Shows the user's coupons in a pull-to-refresh, load-more list backed by CouponListModel. Every
 * request passes 2 to the model, whether it is the first load, a refresh or a load-more.
 * OnMessageResponse handles only the coupon-list URL. It binds or refreshes the adapter and reads
 * the "more" flag from the raw JSON to turn pull-up loading on or off. A null body with an empty
 * list hides the list.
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

import java.util.Collections;
import java.util.Comparator;

import net.galtenex.ecx.Adapter.CouponAdapter;
import net.galtenex.ecx.Model.CouponListModel;
import net.galtenex.ecx.Protocol.MYCOUPONS;
import net.galtenex.ecx.Protocol.couponResponse;
import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.TLog;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponListActivity extends BaseActivity implements
        BusinessResponse, IXListViewListener {
    private ImageView mBack;
    private XListView mlistview;
    private TextView mTitle;

    private CouponAdapter couponAdapter;
    private CouponListModel couponListModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_couponlist);
        initview();
    }

    private void initview() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText("我的优惠券");
        mBack = (ImageView) findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponListActivity.this.finish();
            }
        });
        mlistview = (XListView) findViewById(R.id.coupon_listview);
        mlistview.setRefreshTime();
        couponListModel = new CouponListModel(this);
        couponListModel.addResponseListener(this);
        // Issued before the list listeners are attached; the reply arrives through
        // OnMessageResponse.
        couponListModel.getcouponList(2);

        mlistview.setPullRefreshEnable(true);
        mlistview.setPullLoadEnable(true);
        mlistview.setXListViewListener(this, 1);

        // Entries already in the model's list right after the request are shown immediately, with
        // the load-more footer hidden.
        if (couponListModel.publiccouponList != null
                && couponListModel.publiccouponList.size() > 0) {
            couponAdapter = new CouponAdapter(this, couponListModel.publiccouponList);
            mlistview.setAdapter(couponAdapter);
            mlistview.loadMoreHide();
        }

    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        mlistview.stopRefresh();
        mlistview.stopLoadMore();
        if (url.endsWith("/coupon/list")) {
            if (jo != null) {
                mlistview.loadMoreShow();
                if (couponAdapter == null) {
                    couponAdapter = new CouponAdapter(this, couponListModel.publiccouponList);
                    mlistview.setAdapter(couponAdapter);
                } else {
                    // Here the adapter is only notified; unlike the coin screen, it is not handed
                    // the model's list again.
                    couponAdapter.notifyDataSetChanged();

                }
                // The "more" flag is parsed from the raw JSON, not read from the model; 0 disables
                // pull-up loading.
                couponResponse couponRes = new couponResponse();
                couponRes.fromJson(jo);
                if (couponRes.more == 0) {
                    mlistview.stopLoadMore();
                    mlistview.setPullLoadEnable(false);
                } else {
                    mlistview.stopLoadMore();
                    mlistview.setPullLoadEnable(true);
                }
            } else {

                // A null body with nothing loaded hides the list view; a null body with existing
                // entries leaves them showing.
                if (couponListModel.publiccouponList.size() == 0) {
                    mlistview.setVisibility(View.GONE);
                }

            }
        }
    }

    @Override
    public void onRefresh(int id) {
        couponListModel.getcouponList(2);
    }

    @Override
    public void onLoadMore(int id) {
        couponListModel.getcouponListMore(2);
    }


    /**
     * 若有需要排序传递的数据,则排序方法如下
     */
    private void sortInfo() {
        // Orders coupons by name using String.compareTo, which compares character codes, so "B"
        // sorts before "a".
        Comparator<MYCOUPONS> itemComparator = new Comparator<MYCOUPONS>() {
            @Override
            public int compare(MYCOUPONS info1, MYCOUPONS info2) {
                return info1.name.compareTo(info2.name);
            }
        };
        Collections.sort(couponListModel.publiccouponList, itemComparator);
        TLog.log("+++" + couponListModel.publiccouponList.toString());
    }
}
