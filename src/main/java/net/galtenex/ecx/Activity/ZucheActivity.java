/*
 * Builds a car-rental form: a start date and time, a rental length, and an address, each chosen in
 * a separate screen started for a result. onActivityResult chooses its branch by result code. Code
 * 1 stores the start. Codes 2 and 3 derive the end from the stored start text plus a number of
 * hours or days. Dates travel as "MM月dd日 EEHH:mm" text with no year. parse supplies the year, and
 * the add helpers format the result back and split off its last five characters as the time.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BeeFramework.activity.BaseActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.TLog;

public class ZucheActivity extends BaseActivity{
    private ImageView mBack;
    private TextView mTitle;
    private TextView mStarttime,mStartdate,mEndtime,mEnddate;
    private LinearLayout mStart,mEnd,mAddress;
    /**
     * startdate and starttime, joined, must match the pattern that parse expects; the end fields
     * are always derived from them.
     */
    private String startdate,starttime,enddate,endtime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zuche);
		initview();
		// A picker may outlast this activity; the start it adds to comes back here.
		if (savedInstanceState != null) {
			startdate = savedInstanceState.getString("startdate");
			starttime = savedInstanceState.getString("starttime");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only the start is kept, since the end can be rebuilt from it.
		outState.putString("startdate", startdate);
		outState.putString("starttime", starttime);
	}

	private void initview() {
		mBack = (ImageView) findViewById(R.id.iv_back);
		mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ZucheActivity.this.finish();
			}
		});
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("租车");
		mStarttime = (TextView) findViewById(R.id.tv_starttime);
		mStartdate = (TextView) findViewById(R.id.tv_startdate);
		mEndtime = (TextView) findViewById(R.id.tv_endtime);
		mEnddate = (TextView) findViewById(R.id.tv_enddate);
		mStart = (LinearLayout) findViewById(R.id.ll_start);
		mEnd = (LinearLayout) findViewById(R.id.ll_end);
		mAddress = (LinearLayout) findViewById(R.id.ll_address);
		mStart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZucheActivity.this, ChooseDateActivity.class);
				intent.putExtra("type", "1");
				startActivityForResult(intent, 1);
			}
		});
		mEnd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The end is computed from the start, so it cannot be chosen before a start
				// exists.
				if (mStarttime.getText().toString().equals("")) {
					Toast.makeText(ZucheActivity.this, "请先选择开始时间", Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(ZucheActivity.this,ChooseUseTimeActivity.class);
					startActivityForResult(intent, 2);
	
				}
			}
		});
		mAddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZucheActivity.this, ChooseAddressActivity.class);
				startActivityForResult(intent, 3);
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code, not the request code, picks the branch.
		if (resultCode == 1) {
			startdate = data.getStringExtra("date");
			starttime = data.getStringExtra("time");
			mStartdate.setText(startdate);
			mStarttime.setText(starttime);
			// Any end shown belonged to the previous start, so it is cleared.
			mEnddate.setText("");
			mEndtime.setText("");
		}else if(resultCode == 2){
			// With a start time of 14:30 and a usetime of 3, the end is 17:30 on the same date.
			// The last five characters are always HH:mm, and everything before them is the date
			// and weekday.
			String end = addHour(startdate + starttime, data.getIntExtra("usetime", 0));
			enddate = end.substring(0, end.length() - 5);
			endtime = end.substring(end.length() - 5,end.length());
			mEnddate.setText(enddate);
			mEndtime.setText(endtime);
		}else if (resultCode == 3) {
			// addDay adds usetime + 1 days, so a usetime of 0 gives the next day.
			String end = addDay(startdate + starttime, data.getIntExtra("usetime", 0));
			enddate = end.substring(0, end.length() - 5);
			endtime = end.substring(end.length() - 5,end.length());
			mEnddate.setText(enddate);
			mEndtime.setText(endtime);
		}
	}
	
	/**
	 * Parses a picked "MM月dd日 EEHH:mm" text, which has no year: the date lies in this year, or in
	 * the next when its day is before today.
	 */
	private static Date parse(String text) throws ParseException {
		// The year is prefixed to both the pattern and the text so that SimpleDateFormat can build
		// a complete date.
		SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy MM月dd日 EEHH:mm");
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int today = calendar.get(Calendar.DAY_OF_YEAR);
		// A first parse in the current year only finds the day of year. For example, on day 364 a
		// text for 01月02日 gives day 2, which is below 364, so the text is parsed again in the next
		// year.
		calendar.setTime(yearSdf.parse(year + " " + text));
		return yearSdf.parse((calendar.get(Calendar.DAY_OF_YEAR) < today ? year + 1 : year) + " " + text);
	}

	private static String addHour(String starttime,int hour) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 EEHH:mm");
		Date date = null;
			try {
				date = parse(starttime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// Adding hours rolls the date forward as needed: 23:00 plus 2 hours gives 01:00 on the
			// next day, and the date part changes with it.
			calendar.add(Calendar.HOUR_OF_DAY, hour);
			date = calendar.getTime();
			TLog.log(sdf.format(date));
	    return sdf.format(date);
	}
	
	private static String addDay(String starttime,int day) {
		TLog.log(day + "day+++");
		SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 EEHH:mm");
		Date date = null;
			try {
				date = parse(starttime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			calendar.add(Calendar.DAY_OF_YEAR,day + 1);
			date = calendar.getTime();
			TLog.log(sdf.format(date));
	    // The result drops the year, matching the text shown in the start fields.
	    return sdf.format(date);
	}
	
	/**
	 * Returns the parsed time as epoch seconds in a string, or null when the text does not parse.
	 */
	public static String getTime(String user_time) {
		String re_time = null;
		Date d;
		try {
			d = parse(user_time);
			long l = d.getTime();
			String str = String.valueOf(l);
			// A 13-digit millisecond value keeps its first ten digits, which equal the whole
			// seconds.
			re_time = str.substring(0,10);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return re_time;
	}
}
