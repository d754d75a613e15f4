/*
 * Renders MYCOUPONS records as list rows, styling each row by its state and formatting its
 * timestamps. getView reuses recycled rows through a ViewHolder kept in the view's tag. It picks
 * the background, text colours and date line from state, then fills the amount, name and spending
 * threshold. getStrTime turns a seconds-since-epoch string into a day-level date; getTime parses a
 * formatted time into a ten-digit string.
 */
package net.galtenex.ecx.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import net.galtenex.ecx.Protocol.MYCOUPONS;
import net.galtenex.ecx.R;

public class CouponAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list object itself, so getCount
	 * and getView read that list directly rather than a copy.
	 */
	public List<MYCOUPONS> mList = new ArrayList<MYCOUPONS>();
	public LinkedList<MYCOUPONS> mNewList = new LinkedList<MYCOUPONS>();
	private Context mContext;
	private LayoutInflater mInflater;

	public CouponAdapter(Context mContext, List<MYCOUPONS> mList) {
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewholder;
		// Only a fresh row is inflated and its children looked up; a recycled row returns its
		// ViewHolder from the tag set below, skipping the findViewById calls.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_experience, null);
			viewholder.experience = (LinearLayout) convertView
					.findViewById(R.id.ll_experience);
			viewholder.money = (TextView) convertView
					.findViewById(R.id.tv_money);
			viewholder.yuan = (TextView) convertView.findViewById(R.id.tv_yuan);
			viewholder.quan = (TextView) convertView.findViewById(R.id.tv_quan);
			viewholder.date = (TextView) convertView.findViewById(R.id.tv_date);
			viewholder.limit = (TextView) convertView
					.findViewById(R.id.tv_limit);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		MYCOUPONS mMYCOUPONS = mList.get(position);
		// State 0 uses the used background and shows updated_at; states 1 and 2 show end_time, and
		// state 1 gets white text. A state outside 0 to 2 sets none of these, so the row keeps the
		// styling and date text from whatever coupon it showed before.
		if (mMYCOUPONS.state == 0) {
			viewholder.experience
					.setBackgroundResource(R.drawable.ic_experience_used);
			viewholder.money.setTextColor(mContext.getResources().getColor(
					R.color.base_text_balck));
			viewholder.yuan.setTextColor(mContext.getResources().getColor(
					R.color.base_text_balck));
			viewholder.limit.setTextColor(mContext.getResources().getColor(
					R.color.base_text_balck));
			viewholder.quan
					.setTextColor(mContext.getResources().getColor(R.color.red_text));
			viewholder.date.setTextColor(mContext.getResources().getColor(
					R.color.base_text_balck));
			viewholder.date.setText("使用日期: "
					+ getStrTime(mMYCOUPONS.updated_at));
		} else if (mMYCOUPONS.state == 2) {
			viewholder.experience
					.setBackgroundResource(R.drawable.ic_experience_older);
			viewholder.money.setTextColor(mContext.getResources().getColor(
					R.color.base_text_balck));
			viewholder.yuan.setTextColor(mContext.getResources().getColor(
					R.color.base_text_balck));
			viewholder.limit.setTextColor(mContext.getResources().getColor(
					R.color.base_text_balck));
			viewholder.quan
					.setTextColor(mContext.getResources().getColor(R.color.red_text));
			viewholder.date.setTextColor(mContext.getResources().getColor(
					R.color.base_text_balck));
			viewholder.date.setText("有效期 :  至"
					+ getStrTime(mMYCOUPONS.end_time));
		} else if (mMYCOUPONS.state == 1) {
			viewholder.experience
					.setBackgroundResource(R.drawable.ic_experience_yes);
			viewholder.money.setTextColor(mContext.getResources().getColor(
					R.color.white));
			viewholder.yuan.setTextColor(mContext.getResources().getColor(
					R.color.white));
			viewholder.limit.setTextColor(mContext.getResources().getColor(
					R.color.white));
			viewholder.quan.setTextColor(mContext.getResources().getColor(
					R.color.red_text));
			viewholder.date.setTextColor(mContext.getResources().getColor(
					R.color.white));
			viewholder.date.setText("有效期 :  至"
					+ getStrTime(mMYCOUPONS.end_time));
		}
		viewholder.money.setText(String.valueOf(mMYCOUPONS.value));
		viewholder.quan.setText(mMYCOUPONS.name);
		// A zero limit hides the threshold line, and the else branch makes it visible again for a
		// recycled row that had hidden it. The int cast drops any fraction before display.
		if(mMYCOUPONS.use_limit==0){
			viewholder.limit.setVisibility(View.GONE);
		}else{
			viewholder.limit.setVisibility(View.VISIBLE);
			viewholder.limit.setText("满"+(int)mMYCOUPONS.use_limit+"元可用");
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout experience;
		TextView money;
		TextView yuan;
		TextView quan;
		TextView date;
		TextView limit;
	}

	public static String getTime(String userTime) {
		String result = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		Date d;
		try {
			d = sdf.parse(userTime);
			long l = d.getTime();
			String str = String.valueOf(l);
			// The millisecond count is cut to its first ten digits, so 1400000000123 gives the
			// seconds value 1400000000; a parse failure prints the trace and returns null.
			result = str.substring(0, 10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String getStrTime(String ccTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		// The input is seconds since the epoch, multiplied by 1000 into the milliseconds Date
		// expects, so "86400" becomes 86400000. A null or non-numeric string makes Long.valueOf
		// throw.
		long lccTime = Long.valueOf(ccTime);
		return sdf.format(new Date(lccTime * 1000L));
	}
}
