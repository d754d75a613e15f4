/*
 * A date picker for the long-rent mode. It builds date strings starting today, shows them in a
 * WheelView, and tracks the selected index as the wheel moves. Confirm returns that index, not the
 * date text, as the "usetime" extra with result code 2. Cancel finishes without setting a result.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.galtenex.ecx.Adapter.ArrayWheelAdapter;
import net.galtenex.ecx.R;
import net.galtenex.ecx.Utils.CalendarTest;
import net.galtenex.ecx.Utils.TLog;
import net.galtenex.ecx.View.OnWheelChangedListener;
import net.galtenex.ecx.View.WheelView;

/**
 * 长租
 */
public class LongZuActivity extends BaseActivity implements OnWheelChangedListener, View.OnClickListener
{
	
	private List<Date> list = new ArrayList<Date>();
	private List<String> mdatelist = new ArrayList<String>();
	private String mDate = "";
	/**
	 * 日期
	 */
	private WheelView mViewDate;
	/**
	 * 确定按钮
	 */
	private TextView mBtnSure;
	/**
	 * 取消按钮
	 */
	private TextView mBtnCancel;
	
	/**
	 * 时间
	 */
	Calendar currentCalendar=Calendar.getInstance();
	int hour=currentCalendar.get(Calendar.HOUR_OF_DAY);
	int minute =currentCalendar.get(Calendar.MINUTE);
	int dCurrent = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_longzu);
		getIntent();
		Calendar calBegin = Calendar.getInstance();
		Calendar calEnd = Calendar.getInstance();
		//用户选择的是【长租】模式，并时间列表。
		calBegin.add(Calendar.DAY_OF_YEAR, 0);
		// Adding 0 leaves the start at today, and the end is 31 days later. The range is turned
		// into Date objects by getDates.
		calEnd.add(Calendar.DAY_OF_YEAR, 31);
		list = CalendarTest.getDates(calBegin, calEnd);
		//把list转换成string为adapter所用。
		for (int i = 0; i < 30; i++)
		{
			// The date's millisecond value is passed as a string for formatting.
			mDate = CalendarTest.getStrTime(list.get(i).getTime() + "");
			mdatelist.add(mDate);
		}
		//初始化控件
		initview();
		//写数据
		setUpData();
		//设置监听
		setUpListener();
	}
	
	//初始化控件
	private void initview()
	{
		mViewDate = (WheelView) findViewById(R.id.id_date);
		mBtnSure = (TextView) findViewById(R.id.btn_sure);
		mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
		
	}
	
	//写数据
	private void setUpData()
	{
		mViewDate.setViewAdapter(new ArrayWheelAdapter(this, mdatelist.toArray()));
		
		mViewDate.setVisibleItems(7);
		// Seeds dCurrent with the wheel's starting item, so confirming without scrolling still
		// returns a valid index.
		dCurrent = mViewDate.getCurrentItem();
		
	}
	
	//设置各个控件的监听
	private void setUpListener()
	{
		// 添加change事件
		mViewDate.addChangingListener(this);
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}
	
	//对用户选择的日期变化状况进行监听
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue)
	{
		// The check on the wheel keeps this listener tied to the date wheel alone.
		if (wheel == mViewDate)
		{
			dCurrent = mViewDate.getCurrentItem();
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_sure:
			Intent mIntent = new Intent();
			// The caller gets the position i, which matches the i-th entry of mdatelist, and must
			// map it back the same way.
			mIntent.putExtra("usetime", dCurrent);
			this.setResult(2, mIntent);
			TLog.log(dCurrent+"++++++++++");
			this.finish();
			break;
		case R.id.btn_cancel:
			LongZuActivity.this.finish();
			break;
		
		default:
			break;
		}
	}
	
}
