package net.galtenex.ecx.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.galtenex.ecx.Protocol.MESSAGE;
import net.galtenex.ecx.R;

/**
 * Rows of the message center: date, text and, when showUnread is set, a mark on unread messages.
 */
public class MessageAdapter extends BaseAdapter {
	// Kept by reference; the screen may point it at a new list before notifyDataSetChanged.
	public List<MESSAGE> publicList;
	private LayoutInflater mInflater;
	private boolean mShowUnread;

	public MessageAdapter(Context mContext, List<MESSAGE> publicList, boolean showUnread) {
		super();
		this.publicList = publicList;
		this.mShowUnread = showUnread;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewholder;
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_item, null);
			viewholder.content = (TextView) convertView.findViewById(R.id.tv_message_content);
			viewholder.time = (TextView) convertView.findViewById(R.id.tv_message_time);
			viewholder.unread = (TextView) convertView.findViewById(R.id.tv_message_unread);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		MESSAGE mMessage = publicList.get(position);
		viewholder.content.setText(mMessage.content);
		viewholder.time.setText(CouponAdapter.getStrTime(mMessage.created_at));
		// A recycled row may hold the mark of another message, so it is set both ways.
		viewholder.unread.setVisibility(mShowUnread && mMessage.is_readed == 0 ? View.VISIBLE
				: View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView content;
		TextView time;
		TextView unread;
	}
}
