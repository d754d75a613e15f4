/*
 * Adapter that feeds Baidu map search suggestions into a list, one inflated item_address row per
 * suggestion. Each row shows the suggestion's key with the first match of the current search
 * string coloured blue. The address line stays hidden. Rows are recycled through a ViewHolder
 * stored in the view's tag.
 */
package net.galtenex.ecx.Activity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;

import java.util.List;

import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.TLog;

/**
 * 用于显示建议搜索结果的Adapter
 * 
 */
public class SuggestionAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Backing list read directly by getCount, getItem and getView, so changes to it show up on the
	 * next refresh.
	 */
	private List<SuggestionResult.SuggestionInfo> suggestionInfos;
	private String searchStr;

	public SuggestionAdapter(Context context,
			List<SuggestionResult.SuggestionInfo> suggestionInfos) {
		mContext = context;
		this.suggestionInfos = suggestionInfos;
	}
	/**
	 * Must be set to a non-null string before rows are drawn, because getView calls
	 * key.contains(searchStr).
	 */
	public void setSearchStr(String searchStr){
		this.searchStr=searchStr;
	};

	@Override
	public int getCount() {
		return suggestionInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return suggestionInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list order stays the
		// same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder=null;
		// New views get their children looked up once and cached in the tag; recycled views reuse
		// that holder.
		if(convertView==null){
			convertView =LayoutInflater.from(mContext).inflate(R.layout.item_address, null);
			viewHolder=new ViewHolder();
			viewHolder.leftIv = (ImageView) convertView
					.findViewById(R.id.left_imageview);
			viewHolder.locationNameTv = (TextView) convertView
					.findViewById(R.id.location_name_tv);
			viewHolder.locationAddressTv=(TextView) convertView
					.findViewById(R.id.location_address_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		TLog.log("position---"+position+	"searchStr---"+searchStr+"key---"+suggestionInfos.get(position).key);
		String key=suggestionInfos.get(position).key;
		// Only the first occurrence is highlighted: key "Park Road" with searchStr "Road" gives
		// indexOf 5, so the span covers characters 5 to 9.
		if(key.contains(searchStr)){
			Spannable spanStr = new SpannableString(key);
			spanStr.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.blue_4e93e3)), key.indexOf(searchStr), key.indexOf(searchStr)+searchStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			viewHolder.locationNameTv.setText(spanStr);
		}else{
			viewHolder.locationNameTv.setText(key);
		}
		// INVISIBLE rather than GONE, so the row keeps the height of the hidden address line.
		viewHolder.locationAddressTv.setVisibility(View.INVISIBLE);	
		return convertView;
	}
	class ViewHolder {
		ImageView leftIv;
		TextView locationNameTv;
		TextView  locationAddressTv;
	}

}
