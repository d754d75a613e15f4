/*
 * Feeds a ListView with one coin_item row per COIN in publicList, reusing rows through a
 * ViewHolder kept in the row's tag. Each row shows the entry's content, its created_at formatted
 * by CouponAdapter.getStrTime, and its coin field.
 */
package net.galtenex.ecx.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.galtenex.ecx.Protocol.COIN;
import net.galtenex.ecx.R;

/**
 * Rows of the coin history: the reason, its date and the change in coins.
 */
public class CoinAdapter extends BaseAdapter {
	// Kept by reference; the screen may point it at a new list before notifyDataSetChanged.
	public List<COIN> publicList;
	private LayoutInflater mInflater;

	public CoinAdapter(Context mContext, List<COIN> publicList) {
		super();
		this.publicList = publicList;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return publicList.size();
	}

	@Override
	public Object getItem(int position) {
		return publicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			// Inflated without a parent, so the root layout parameters in coin_item are not
			// applied and the list view supplies its own.
			convertView = mInflater.inflate(R.layout.coin_item, null);
			viewholder.content = (TextView) convertView.findViewById(R.id.tv_coin_content);
			viewholder.time = (TextView) convertView.findViewById(R.id.tv_coin_time);
			viewholder.coin = (TextView) convertView.findViewById(R.id.tv_coin_value);
			convertView.setTag(viewholder);
		} else {
			// A recycled row already carries its holder, so the three child lookups are done only
			// once for each row.
			viewholder = (ViewHolder) convertView.getTag();
		}
		COIN mCoin = publicList.get(position);
		viewholder.content.setText(mCoin.content);
		viewholder.time.setText(CouponAdapter.getStrTime(mCoin.created_at));
		viewholder.coin.setText(mCoin.coin);
		return convertView;
	}

	class ViewHolder {
		TextView content;
		TextView time;
		TextView coin;
	}
}
