/*
 * Exercises the wheel pickers of the rental screens and the date helpers behind them. drag gives a
 * WheelView a down, ten evenly spaced moves and an up over ms milliseconds, then runs the main
 * looper's clock on 10 s so scrolling and settling finish; itemHeight measures one adapter item to
 * turn item counts into pixels. The ChooseDateActivity test fixes the clock with at() and reads
 * the screen's own hour, minute and calendar fields by reflection, so its expected slots follow
 * what the screen saw; day() formats a date as the answered date text.
 */
package net.galtenex.ecx;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import net.galtenex.ecx.Activity.AddTipActivity;
import net.galtenex.ecx.Activity.ChooseDateActivity;
import net.galtenex.ecx.Activity.LongZuActivity;
import net.galtenex.ecx.Activity.ZucheActivity;
import net.galtenex.ecx.Adapter.ArrayWheelAdapter;
import net.galtenex.ecx.Utils.CalendarTest;
import net.galtenex.ecx.View.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wheel pickers and the date rules of the rental form. */
public class WheelTest extends ServerTest {

    /** Drags the wheel slowly (no fling) by dy pixels, or flings it when fast. */
    private static void drag(View wheel, float dy, long ms) {
        // Events are spaced ms/10 apart, so speed is dy/ms: -400 px in 60 ms flings, while a few
        // items over 4000 ms drags without a fling.
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + ms * i / 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, x, y + dy, 0));
        idle(10000);
    }

    private static int itemHeight(Activity activity) {
        // A fresh item with no parent, measured unspecified, gives the natural height of one row.
        View item = new ArrayWheelAdapter<>(activity, new String[]{"1"}).getItem(0, null, null);
        item.measure(0, 0);
        return item.getMeasuredHeight();
    }

    private static String day(Calendar now, int days) {
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.DAY_OF_YEAR, days);
        // The weekday follows the default locale, as the screen's own text does.
        return new SimpleDateFormat("MM月dd日 EE").format(c.getTime());
    }

    @Test
    public void longRentDragsTheWheelAndAnswersTheIndex() {
        LongZuActivity activity = open(LongZuActivity.class, null);
        WheelView wheel = activity.findViewById(R.id.id_date);
        List<String> changes = new ArrayList<>();
        wheel.addChangingListener((w, old, now) -> changes.add(old + ">" + now));
        // Drawing once before the drag creates the item views that the second draw reuses.
        Canvas canvas = new Canvas(Bitmap.createBitmap(wheel.getWidth(), wheel.getHeight(), Bitmap.Config.ARGB_8888));
        wheel.draw(canvas);
        // 2.3 items up crosses two items and the 0.3 left settles back, so one change per item
        // crossed: 0>1, 1>2; OK then answers code 2 with index 2.
        drag(wheel, -2.3f * itemHeight(activity), 4000);
        wheel.draw(canvas); // reuses the item views drawn before
        assertEquals(List.of("0>1", "1>2"), changes);
        click(activity, R.id.btn_sure);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("usetime", -1));
    }

    @Test
    public void wheelFlingsAndClampsAndTellsEachChange() {
        LongZuActivity activity = open(LongZuActivity.class, null);
        WheelView wheel = activity.findViewById(R.id.id_date);
        // A fast 400-pixel throw is expected to move more than three items.
        drag(wheel, -400, 60);
        int flung = wheel.getCurrentItem();
        assertTrue("fling moved " + flung, flung > 3);
        drag(wheel, 0.4f * itemHeight(activity), 4000); // under half an item settles back
        assertEquals(flung, wheel.getCurrentItem());

        List<String> changes = new ArrayList<>();
        wheel.addChangingListener((w, old, now) -> changes.add(old + ">" + now));
        // -3 and 0 together report a single change flung>0, so an index below the range brings no
        // second change; 99 then clamps to the last of 30 items, 29.
        wheel.setCurrentItem(-3);
        wheel.setCurrentItem(0);
        wheel.setCurrentItem(99);
        assertEquals(List.of(flung + ">0", "0>29"), changes);
        assertEquals(29, wheel.getCurrentItem());
    }

    @Test
    public void tipRefusesEmptyAndAnswersTheAmount() {
        AddTipActivity activity = open(AddTipActivity.class, null);
        // An empty amount shows a toast and keeps the screen open; "5" answers code 2 with the
        // text as typed.
        click(activity, R.id.tv_right);
        assertEquals("输入金额不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        type(activity, R.id.et_tip, "5");
        click(activity, R.id.tv_right);
        assertEquals(2, shadowOf(activity).getResultCode());
        assertEquals("5", shadowOf(activity).getResultIntent().getStringExtra("tip"));
    }

    @Test
    public void startDatesBeginTodayAndSkipPastSlotsOnTheFirst() {
        // At 14:30 the slot arithmetic stays clear of midnight.
        at(14);
        Intent intent = new Intent().putExtra("type", "1");
        ChooseDateActivity activity = open(ChooseDateActivity.class, intent);
        int hour = ReflectionHelpers.getField(activity, "hour");
        int minute = ReflectionHelpers.getField(activity, "minute");
        Calendar now = ReflectionHelpers.getField(activity, "c");
        // Time slots are half hours from index 0 at 00:00. At 14:30, (14 + 1) * 2 + 1 = 31, which
        // is 15:30; at 14:31 it is 32, which is 16:00.
        int first = (hour + 1) * 2 + (minute > 30 ? 2 : 1);
        WheelView date = activity.findViewById(R.id.id_date);
        WheelView time = activity.findViewById(R.id.id_time);
        assertEquals("用车时间", text(activity, R.id.tv_cartime));
        assertEquals(first, time.getCurrentItem());
        // On the first date a slot before the earliest is pushed back to it.
        time.setCurrentItem(0); // pushed forward again on the first date
        assertEquals(first, time.getCurrentItem());
        click(activity, R.id.btn_sure);
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(day(now, 0), shadowOf(activity).getResultIntent().getStringExtra("date"));
        assertEquals(String.format("%02d:%02d", first / 2, first % 2 * 30),
                shadowOf(activity).getResultIntent().getStringExtra("time"));

        activity = open(ChooseDateActivity.class, intent);
        date = activity.findViewById(R.id.id_date);
        time = activity.findViewById(R.id.id_time);
        // 99 clamps to the last of 30 dates, 29 days after today.
        date.setCurrentItem(99); // 30 dates: the last is 29 days on
        time.setCurrentItem(0);
        // On a later date slot 0 is allowed, so 19 stays and reads 19 / 2 = 9 hours and 30
        // minutes, 09:30.
        time.setCurrentItem(19);
        click(activity, R.id.btn_sure);
        assertEquals(day(now, 29), shadowOf(activity).getResultIntent().getStringExtra("date"));
        assertEquals("09:30", shadowOf(activity).getResultIntent().getStringExtra("time"));

        at(23); // 23:30: no slot is left today, so the earliest is 00:30 on the next date
        activity = open(ChooseDateActivity.class, intent);
        // Each screen reads its own clock, so c is read again after at(23).
        now = ReflectionHelpers.getField(activity, "c");
        click(activity, R.id.btn_sure);
        assertEquals(day(now, 1), shadowOf(activity).getResultIntent().getStringExtra("date"));
        assertEquals("00:30", shadowOf(activity).getResultIntent().getStringExtra("time"));
    }

    @Test
    public void rentalEndIsStartPlusHoursOrDays() {
        // getStrTime takes epoch milliseconds as text and gives "05月12日 " plus a weekday; the time
        // 23:30 is appended.
        String start = CalendarTest.getStrTime(new GregorianCalendar(1970, Calendar.MAY, 12).getTimeInMillis() + "") + "23:30";
        String end = ReflectionHelpers.callStaticMethod(ZucheActivity.class, "addHour",
                ClassParameter.from(String.class, start), ClassParameter.from(int.class, 3));
        // 23:30 plus 3 hours crosses midnight into 05月13日 at 02:30.
        assertTrue(end, end.startsWith("05月13日") && end.endsWith("02:30"));
        end = ReflectionHelpers.callStaticMethod(ZucheActivity.class, "addDay",
                ClassParameter.from(String.class, start), ClassParameter.from(int.class, 2));
        // The answered date is three days after 05月12日 while the time stays 23:30.
        assertTrue(end, end.startsWith("05月15日") && end.endsWith("23:30"));
        Calendar soon = Calendar.getInstance(); // a picked date has this year or the next, and its weekday
        soon.add(Calendar.DAY_OF_YEAR, 40);
        end = ReflectionHelpers.callStaticMethod(ZucheActivity.class, "addDay",
                ClassParameter.from(String.class, CalendarTest.getStrTime(soon.getTimeInMillis() + "") + "08:00"),
                ClassParameter.from(int.class, 2));
        // Here too the answer is three days after the start, with the weekday matching day().
        assertEquals(day(soon, 3) + "08:00", end);
        // A parsable start answers ten characters; unparsable text answers null.
        assertEquals(10, ZucheActivity.getTime(start).length());
        assertNull(ZucheActivity.getTime("明天"));
    }

    @Test
    public void calendarListsDaysAfterStartUpToEnd() {
        // The range crosses a year end: the start itself is left out and the end kept, giving Dec
        // 31, Jan 1 and Jan 2.
        Calendar start = new GregorianCalendar(2026, Calendar.DECEMBER, 30, 8, 0);
        Calendar end = new GregorianCalendar(2027, Calendar.JANUARY, 2, 8, 0);
        List<Date> dates = CalendarTest.getDates(start, end);
        assertEquals(3, dates.size());
        assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 31, 8, 0).getTime(), dates.get(0));
        assertEquals(end.getTime(), dates.get(2));
        assertEquals("01月01日 " + new SimpleDateFormat("EE").format(dates.get(1)),
                CalendarTest.getStrTime(dates.get(1).getTime() + ""));
    }
}
