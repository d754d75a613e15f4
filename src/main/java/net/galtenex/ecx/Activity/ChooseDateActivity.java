/*
 * Lets the user choose a date and a half-hour time slot on two wheels and returns the pair to the
 * calling screen. onCreate builds both string lists before the views exist. setUpData then fills
 * the wheels and calls updateTime followed by updateTimeview, which move the wheels to the first
 * slot after now. After that, every wheel change reruns the matching update, so the time on the
 * first date never falls before that slot. The "type" extra, "1" or "2", chooses the label and the
 * result code.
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

public class ChooseDateActivity extends BaseActivity implements OnWheelChangedListener, View.OnClickListener {
    private WheelView mViewDate;
    private WheelView mViewTime;
    /**
     * Dates produced by CalendarTest.getDates for the range built in onCreate.
     */
    private List<Date> list = new ArrayList<Date>();
    private List<String> mdatelist = new ArrayList<String>();
    private List<String> mtimelist = new ArrayList<String>();
    private String mDate = "";
    private String mTime = "";
    private TextView mBtnSure;
    private TextView mBtnCancel;

    /**
     * The clock is read once, when the activity object is created, and is not refreshed while the
     * screen stays open.
     */
    Calendar c = Calendar.getInstance();
    // 获取当前小时
    int hour = c.get(Calendar.HOUR_OF_DAY);

    // 获取当前分钟
    int minute = c.get(Calendar.MINUTE);

    /**
     * Indexes into mdatelist and mtimelist, read by the confirm button.
     */
    int dCurrent = 0;

    int tCurrent = 0;

    private TextView mCartime;
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choosedate);
        // initview calls equals on this value, so callers must always supply the extra.
        type = getIntent().getStringExtra("type");
        //当前时间
        Calendar start = Calendar.getInstance();
        //30天后的时间
        Calendar end = Calendar.getInstance();
        // The range starts one day before today. Only the first 30 dates are kept, which requires
        // getDates to return at least 30 entries.
        start.add(Calendar.DAY_OF_YEAR, -1);
        end.add(Calendar.DAY_OF_YEAR, 30);
        list = CalendarTest.getDates(start, end);

        for (int i = 0; i < 30; i++) {
            mDate = CalendarTest.getStrTime(list.get(i).getTime() + "");
            mdatelist.add(mDate);
        }
        // Slot i gives hour i/2, with ":00" for even i and ":30" for odd i, zero-padded below 10.
        // For example, i=19 gives "09:30", i=20 gives "10:00" and i=47 gives "23:30".
        for (int i = 0; i < 48; i++) {
            if ((i + 1) % 2 != 0) {
                if (i / 2 < 10) {
                    mTime = "0" + i / 2 + ":00";
                } else {
                    mTime = i / 2 + ":00";
                }
                mtimelist.add(mTime);
            } else {
                if (i / 2 < 10) {
                    mTime = "0" + i / 2 + ":30";
                } else {
                    mTime = i / 2 + ":30";
                }
                mtimelist.add(mTime);
            }
        }
        TLog.log(mDate);

        initview();
        setUpData();
        setUpListener();
    }

    private void initview() {
        mViewDate = (WheelView) findViewById(R.id.id_date);
        mViewTime = (WheelView) findViewById(R.id.id_time);
        mBtnSure = (TextView) findViewById(R.id.btn_sure);
        mBtnCancel = (TextView) findViewById(R.id.btn_cancel);
        mCartime = (TextView) findViewById(R.id.tv_cartime);
        if (type.equals("1")) {
            mCartime.setText("用车时间");
        } else {
            mCartime.setText("结束时间");
        }
    }

    private void setUpData() {
        mViewDate.setViewAdapter(new ArrayWheelAdapter<>(this, mdatelist.toArray()));
        mViewTime.setViewAdapter(new ArrayWheelAdapter<>(this, mtimelist.toArray()));
        mViewDate.setVisibleItems(7);
        mViewTime.setVisibleItems(7);
        // updateTime runs first so that dCurrent is already set when updateTimeview checks whether
        // the first date is selected.
        updateTime();
        updateTimeview();
    }

    private void setUpListener() {
        // 添加change事件
        mViewDate.addChangingListener(this);
        mViewTime.addChangingListener(this);
        mBtnSure.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mViewDate) {
            updateTime();
        }
        if (wheel == mViewTime) {
            updateTimeview();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // The chosen strings are looked up by the stored indexes. The result code equals
                // the type. Any other type value leaves the screen open.
                String date = mdatelist.get(dCurrent);
                String time = mtimelist.get(tCurrent);
                TLog.log(mdatelist.get(dCurrent) + mtimelist.get(tCurrent));
                if (type.equals("1")) {
                    Intent intent = new Intent();
                    intent.putExtra("date", date);
                    intent.putExtra("time", time);

                    setResult(1, intent);
                    finish();
                } else if (type.equals("2")) {
                    Intent intent = new Intent();
                    intent.putExtra("date", date);
                    intent.putExtra("time", time);

                    setResult(2, intent);
                    finish();
                }

                break;
            case R.id.btn_cancel:
                finish();
                break;

            default:
                break;
        }
    }

    // 当天时间，需要禁止用车时间
    private void updateTime() {
        dCurrent = mViewDate.getCurrentItem();

        // On the first date, jump the time wheel past the current time. At 14:40 this is item
        // (14+1)*2+2 = 32, "16:00"; at 14:20 it is item 31, "15:30". Past 22:30 that item lies
        // beyond the day's 48 slots, so it falls on the next date: at 23:40 item 2, "01:00".
        int first = (hour + 1) * 2 + (minute > 30 ? 2 : 1);
        if (dCurrent == 0 && first >= mtimelist.size()) {
            mViewDate.setCurrentItem(1);
            dCurrent = 1; // also before the wheels have listeners
            mViewTime.setCurrentItem(first - mtimelist.size());
        } else if (dCurrent == 0) {
            if (minute > 30) {
                mViewTime.setCurrentItem((hour + 1) * 2 + 2);
            } else {
                mViewTime.setCurrentItem((hour + 1) * 2 + 1);
            }
        }
    }

    // 当天时间，需要禁止用车时间
    private void updateTimeview() {
        // Clamps the time upward on the first date only. At 14:20, scrolling back to "10:00" (item
        // 20) snaps to item 31, "15:30". On later dates, any slot is allowed.
        tCurrent = mViewTime.getCurrentItem();

        if (dCurrent == 0) {
            if (minute > 30) {
                if (tCurrent < (hour + 1) * 2 + 2) {
                    mViewTime.setCurrentItem((hour + 1) * 2 + 2);
                }
            } else {
                if (tCurrent < (hour + 1) * 2 + 1) {
                    mViewTime.setCurrentItem((hour + 1) * 2 + 1);
                }

            }
        }
    }
}
