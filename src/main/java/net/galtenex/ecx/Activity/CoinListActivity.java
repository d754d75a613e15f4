/*
 * Shows the user's point history in a pull-to-refresh, load-more list. CoinListModel sends the
 * request and reports back through OnMessageResponse. For the coin-history URL, that callback
 * refreshes the adapter from the model's list and uses publicMore to turn pull-up loading on or
 * off. Pulling down calls getcoinList, and pulling up calls getmorecoinList.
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

import net.galtenex.ecx.Adapter.CoinAdapter;
import net.galtenex.ecx.Model.CoinListModel;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinListActivity extends BaseActivity implements BusinessResponse , IXListViewListener {

    private ImageView mBack;
    private XListView mlistview;
    private TextView mTitle;

    private CoinAdapter coinAdapter;
    private CoinListModel coinListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares its layout with the coupon screen, which is why the list view is coupon_listview.
        setContentView(R.layout.activity_couponlist);
        initview();
    }

    private void initview() {
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText("我的积分详情");
        mBack = (ImageView) findViewById(R.id.iv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CoinListActivity.this.finish();
            }
        });
        mlistview = (XListView) findViewById(R.id.coupon_listview);
        mlistview.setXListViewListener(this, 1);
        mlistview.setPullLoadEnable(true);
        mlistview.setRefreshTime();
        coinListModel = new CoinListModel(this);
        // The listener is registered before the first request so that the response reaches
        // OnMessageResponse.
        coinListModel.addResponseListener(this);
        coinListModel.getcoinList();

        mlistview.setPullRefreshEnable(true);
        mlistview.setPullLoadEnable(true);
        mlistview.setXListViewListener(this, 1);

        // If the model's list already has entries right after the request is issued, they are
        // shown at once and the load-more footer is hidden.
        if (coinListModel.publiccoinList != null
                && coinListModel.publiccoinList.size() > 0) {
            coinAdapter = new CoinAdapter(this, coinListModel.publiccoinList);
            mlistview.setAdapter(coinAdapter);
            mlistview.loadMoreHide();
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Both spinners are stopped for any response, whatever its URL.
        mlistview.stopRefresh();
        mlistview.stopLoadMore();


        if (url.endsWith("/user/coin-history")) {
            setAdapterCont();
            // When publicMore is 0 there are no further pages, so pull-up loading is switched off.
            if (coinListModel.publicMore == 0) {
                mlistview.setPullLoadEnable(false);
            } else {
                mlistview.setPullLoadEnable(true);
            }
        }
    }

    /**
     * 这是这个页面需要显示的数据
     */
    private void setAdapterCont(){
        mlistview.loadMoreShow();
        if (coinAdapter == null) {
            coinAdapter = new CoinAdapter(this, coinListModel.publiccoinList);
            mlistview.setAdapter(coinAdapter);
        } else {
            // The adapter is handed the model's current list reference before being told to
            // redraw.
            coinAdapter.publicList = coinListModel.publiccoinList;
            coinAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onRefresh(int id) {
        coinListModel.getcoinList();
    }

    @Override
    public void onLoadMore(int id) {
        coinListModel.getmorecoinList();
    }
}
