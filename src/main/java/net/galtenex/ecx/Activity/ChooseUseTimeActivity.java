/*
 * Lets the user pick a rental duration of one to MAX_HOURS hours on a wheel and hands it back to
 * the caller. onCreate fills the labels first, then finds the views, gives the wheel its adapter
 * and wires both buttons, so the wheel and the array are ready before any click.
 */
package net.galtenex.ecx.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.BeeFramework.activity.BaseActivity;

import net.galtenex.ecx.Adapter.ArrayWheelAdapter;
import net.galtenex.ecx.R;
import net.galtenex.ecx.View.WheelView;

/**
 * 租车用车时长：按小时选择，返回结果 2 与 usetime（小时数）。
 */
public class ChooseUseTimeActivity extends BaseActivity implements View.OnClickListener
{
	/** 可选的最长小时数 */
	private static final int MAX_HOURS = 24;

	/**
	 * Holds the wheel labels; it must be filled before setUpData wraps it in the adapter, because
	 * the adapter reads this same array whenever rows are drawn.
	 */
	private String[] mHours = new String[MAX_HOURS];
	/**
	 * 时长
	 */
	private WheelView mViewHour;
	/**
	 * 确定按钮
	 */
	private TextView mBtnSure;
	/**
	 * 取消按钮
	 */
	private TextView mBtnCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_choose_use_time);
		// Item i stands for i + 1 hours.
		for (int i = 0; i < MAX_HOURS; i++)
		{
			mHours[i] = (i + 1) + "小时";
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
		mViewHour = (WheelView) findViewById(R.id.id_hour);
		mBtnSure = (TextView) findViewById(R.id.btn_sure);
		mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
	}

	//写数据
	private void setUpData()
	{
		mViewHour.setViewAdapter(new ArrayWheelAdapter<String>(this, mHours));
		mViewHour.setVisibleItems(7);
	}

	//设置各个控件的监听
	private void setUpListener()
	{
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_sure:
			Intent mIntent = new Intent();
			// The hours themselves, which ZucheActivity adds to the start.
			mIntent.putExtra("usetime", mViewHour.getCurrentItem() + 1);
			this.setResult(2, mIntent);
			this.finish();
			break;
		// Cancel finishes without setting a result, so the caller receives Android's default
		// cancelled code rather than 2.
		case R.id.btn_cancel:
			ChooseUseTimeActivity.this.finish();
			break;
		default:
			break;
		}
	}
}
