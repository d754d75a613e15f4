/*
 * Supplies a WheelView with one centred, single-line TextView for each array element, showing
 * String.valueOf of that element; the array is held by reference.
 */
package net.galtenex.ecx.Adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over a fixed array: each item is a centred line of its toString() text.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context mContext;
	private T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// An index out of range, which includes any index on an empty array, gets null instead of
		// a view.
		if (index < 0 || index >= mItems.length) {
			return null;
		}
		TextView textView;
		// A recycled view is reused only if it is a TextView; anything else, including null, is
		// replaced by a newly styled one.
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			textView = new TextView(mContext);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setTextColor(0xFF333333);
			textView.setSingleLine(true);
			// Ten density-independent pixels converted to pixels; at a density of 2.0 that is 20
			// pixels above and below the text.
			int padding = (int) (10 * mContext.getResources().getDisplayMetrics().density);
			textView.setPadding(0, padding, 0, padding);
		}
		textView.setText(String.valueOf(mItems[index]));
		return textView;
	}

	/**
	 * No view is drawn for empty positions.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	// The array never changes, so there is nothing to tell observers.
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
