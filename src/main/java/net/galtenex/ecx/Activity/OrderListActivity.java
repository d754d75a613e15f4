/*
 * Shows the user's published orders in a pull-to-refresh list backed by PublishedOrderListModel,
 * and the adapter displays that model's order list directly. The model is asked for the first page
 * when the view is built, again on every resume and pull-to-refresh, and for the next page on
 * load-more. Each answer arrives in OnMessageResponse, which stops the list's indicators, attaches
 * or refreshes the adapter and turns load-more on or off from the response's more flag. Tapping an
 * order opens the payment, trip or detail screen according to its order_status.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;
import com.BeeFramework.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.IXListViewListener;
import com.external.maxwin.view.XListView;

import net.galtenex.ecx.Adapter.OrderListAdapter;
import net.galtenex.ecx.Model.PublishedOrderListModel;
import net.galtenex.ecx.Protocol.ORDER_INFO;
import net.galtenex.ecx.Protocol.orderlistpublishedResponse;
import net.galtenex.ecx.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity implements BusinessResponse, IXListViewListener {

	private TextView mTitle;
	private ImageView mBack;

	private XListView mlistview;
	private OrderListAdapter orderListAdapter;
	private PublishedOrderListModel publishedOrderListModel;
	private int CURRENT_LISTVIEW_ITEM_POSITION = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderlist);
		initview();
	}

	private void initview() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("订单");
		mBack = (ImageView) findViewById(R.id.iv_back);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mlistview = (XListView) findViewById(R.id.order_listview);
		// The list header's refresh time is set once, before any data arrives.
		mlistview.setRefreshTime();
		publishedOrderListModel = new PublishedOrderListModel(this);
		// Registering before fetchallorder is called means the first answer already reaches
		// OnMessageResponse.
		publishedOrderListModel.addResponseListener(this);
		publishedOrderListModel.fetchallorder();
		mlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// the list has a header view, so list positions are shifted by one; the header
				// itself opens nothing
				if (position > 0 && position - 1 < publishedOrderListModel.publicallOrderList
						.size()) {
					ORDER_INFO order_info = publishedOrderListModel.publicallOrderList
							.get(position - 1);
					// Status 0 opens nothing. Status 8 only shows a toast. Status 3 opens
					// PayActivity with the id, price and tip. Statuses 1 and 2 open
					// StartTrivelActivity with the start and destination buildings. Any other
					// status opens UseCarDetialActivity with just the order id.
					if (order_info.order_status != 0) {
						if (order_info.order_status == 8) {
							Toast.makeText(OrderListActivity.this, "订单已取消，暂无详情", Toast.LENGTH_SHORT).show();
						} else if (order_info.order_status == 3) {
							Intent intent = new Intent(OrderListActivity.this,
									PayActivity.class);
							intent.putExtra("id", order_info.id);
							intent.putExtra("price", order_info.price);
							intent.putExtra("tip", order_info.tip);
							OrderListActivity.this.startActivity(intent);
							OrderListActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
						} else if (order_info.order_status == 2
								|| order_info.order_status == 1) {
							Intent intent = new Intent(OrderListActivity.this,
									StartTrivelActivity.class);
							intent.putExtra("id", order_info.id);
							intent.putExtra("start",
									order_info.location.building);
							intent.putExtra("des",
									order_info.destination.building);
							OrderListActivity.this.startActivity(intent);
							OrderListActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
						} else {
							Intent intent = new Intent(OrderListActivity.this,
									UseCarDetialActivity.class);
							intent.putExtra("orderId", order_info.id);
							OrderListActivity.this.startActivity(intent);
							OrderListActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
						}
					}
				}
			}

		});
		mlistview.setPullRefreshEnable(true);
		mlistview.setPullLoadEnable(true);
		// The id passed here is ignored by onRefresh and onLoadMore below.
		mlistview.setXListViewListener(this, 1);
		// The adapter is attached here only if the model already holds orders right after the
		// fetch call. Otherwise the first non-null answer in OnMessageResponse attaches it. The
		// footer stays hidden until such an answer shows it.
		if (publishedOrderListModel.publicallOrderList != null
				&& publishedOrderListModel.publicallOrderList.size() > 0) {

			orderListAdapter = new OrderListAdapter(OrderListActivity.this,
					publishedOrderListModel.publicallOrderList);
			mlistview.setAdapter(orderListAdapter);
			mlistview.loadMoreHide();
		}
	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		// Both indicators are stopped for every answer, whatever its url or body, so a failed
		// fetch does not leave the list spinning.
		mlistview.stopRefresh();
		mlistview.stopLoadMore();
		if (url.endsWith("/orderlist/published")) {
			if (jo != null) {
				mlistview.setVisibility(View.VISIBLE);
				mlistview.loadMoreShow();
				// The adapter is built once over the model's list, and later answers only ask it
				// to redraw.
				if (orderListAdapter == null) {
					orderListAdapter = new OrderListAdapter(
							OrderListActivity.this,
							publishedOrderListModel.publicallOrderList);
					mlistview.setAdapter(orderListAdapter);
				} else {
					orderListAdapter.notifyDataSetChanged();
				}
				orderlistpublishedResponse mresponse = new orderlistpublishedResponse();
				mresponse.fromJson(jo);
				// A more value of 0 means no further page, so pull-to-load is switched off and
				// onLoadMore cannot fire until an answer with more set switches it back on.
				if (mresponse.more == 0) {
					mlistview.stopLoadMore();
					mlistview.setPullLoadEnable(false);
				} else {
					mlistview.stopLoadMore();
					mlistview.setPullLoadEnable(true);
				}
			} else {
				// With no body and no cached orders, the list is hidden until a later answer
				// shows it again.
				if (publishedOrderListModel.publicallOrderList.size() == 0) {
					mlistview.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onRefresh(int id) {
		publishedOrderListModel.fetchallorder();
	}

	@Override
	public void onLoadMore(int id) {
		publishedOrderListModel.fetchallordermore();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches the first page whenever the screen returns, for example after paying or
		// viewing a trip.
		publishedOrderListModel.fetchallorder();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CURRENT_LISTVIEW_ITEM_POSITION = mlistview.getFirstVisiblePosition();
	}

}
