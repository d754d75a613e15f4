/*
 * Feeds a ListView with one order_list_item row per ORDER_INFO, reusing rows through a ViewHolder
 * kept in the row's tag. Each row shows the order's created_at formatted by
 * CouponAdapter.getStrTime and a status text chosen from the status code. It also shows the
 * building names of the start and destination, and the price formatted into the order_price
 * string.
 */
package net.galtenex.ecx.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.galtenex.ecx.Protocol.ORDER_INFO;
import net.galtenex.ecx.R;

/**
 * Rows of the published orders: date, status, start, destination and price.
 */
public class OrderListAdapter extends BaseAdapter {
	// Kept by reference, so orders the model adds show after notifyDataSetChanged.
	private List<ORDER_INFO> mList;
	private Context mContext;
	private LayoutInflater mInflater;

	public OrderListAdapter(Context mContext, List<ORDER_INFO> mList) {
		super();
		this.mList = mList;
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			// Inflated without a parent, so the list view supplies the row's layout parameters.
			convertView = mInflater.inflate(R.layout.order_list_item, null);
			viewholder.time = (TextView) convertView.findViewById(R.id.tv_order_time);
			viewholder.status = (TextView) convertView.findViewById(R.id.tv_order_status);
			viewholder.start = (TextView) convertView.findViewById(R.id.tv_order_start);
			viewholder.destination = (TextView) convertView
					.findViewById(R.id.tv_order_destination);
			viewholder.price = (TextView) convertView.findViewById(R.id.tv_order_price);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		ORDER_INFO order_info = mList.get(position);
		viewholder.time.setText(CouponAdapter.getStrTime(order_info.created_at));
		viewholder.status.setText(getStatusText(order_info.order_status));
		// Every order needs both a location and a destination, since their building fields are
		// read without a null check.
		viewholder.start.setText(order_info.location.building);
		viewholder.destination.setText(order_info.destination.building);
		// An order not yet priced has no price.
		viewholder.price.setText(order_info.price == null ? "" : mContext.getString(
				R.string.order_price, order_info.price));
		return convertView;
	}

	/** Status text: 0 waiting, 1 accepted, 2 on the trip, 3 to be paid, 4 paid, 8 cancelled. */
	private String getStatusText(int order_status) {
		// Any code outside the six listed, such as 5, 6 or 7, yields an empty string, so the
		// status line appears blank.
		switch (order_status) {
		case 0:
			return mContext.getString(R.string.order_status_waiting);
		case 1:
			return mContext.getString(R.string.order_status_accepted);
		case 2:
			return mContext.getString(R.string.order_status_trip);
		case 3:
			return mContext.getString(R.string.order_status_unpaid);
		case 4:
			return mContext.getString(R.string.order_status_paid);
		case 8:
			return mContext.getString(R.string.order_status_cancelled);
		default:
			return "";
		}
	}

	/**
	 * Holds the five row views so getView can fill a recycled row without looking them up again.
	 */
	class ViewHolder {
		TextView time;
		TextView status;
		TextView start;
		TextView destination;
		TextView price;
	}
}
