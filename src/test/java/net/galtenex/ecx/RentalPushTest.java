/*
 * Robolectric tests that drive the rental form, the address map, a push broadcast and the older
 * home screen through their activities, using helpers inherited from ServerTest. The rental test
 * chains pickers. The form starts a picker for a result, and answer opens that picker from the
 * recorded intent, turns its wheels, confirms, and feeds the picker's result back into the form.
 * The map tests send a simulated fix at one known place and check the map centre, the single
 * marker and the address text. They then check that location listeners exist while the screen
 * lives and are gone after it is destroyed.
 */
package net.galtenex.ecx;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import net.galtenex.ecx.Activity.AlarmActivity;
import net.galtenex.ecx.Activity.ChooseAddressActivity;
import net.galtenex.ecx.Activity.ChooseDateActivity;
import net.galtenex.ecx.Activity.ChooseUseTimeActivity;
import net.galtenex.ecx.Activity.Main1Activity;
import net.galtenex.ecx.Activity.SigninActivity;
import net.galtenex.ecx.Activity.StartTrivelActivity;
import net.galtenex.ecx.Activity.ZucheActivity;
import net.galtenex.ecx.View.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rental form, the address map, push messages and the older home screen. */
public class RentalPushTest extends ServerTest {
    /**
     * Third entry of the place table. Its coordinates feed the simulated fixes, and its name is
     * the address text the map screens are expected to show.
     */
    private static final PoiInfo PLACE = PlaceTable.PLACES.get(2);

    /** Whether anything still asks the device for fixes. */
    private static boolean locating() {
        // Reads the update listeners registered with the shadow location manager. A non-empty list
        // means some screen asked for updates and has not removed them; checking before and after
        // destroy shows whether a screen unregisters.
        return !shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
                .getLocationUpdateListeners().isEmpty();
    }

    private static Marker marker(BaiduMap map) {
        // Fails unless exactly one overlay is on the map, so after a tap this also proves the
        // marker was moved or replaced rather than a second one added.
        assertEquals(1, map.getOverlays().size());
        return (Marker) map.getOverlays().get(0);
    }

    /** Turns the wheels (id, item, ...) of the picker the form opened and hands its answer back. */
    private Activity answer(Activity form, Class<? extends Activity> picker, int... wheels) {
        // Consumes the form's next started-for-result intent, so a later call sees the one after
        // it. The class check fails at once if the form opened some other screen.
        IntentForResult opened = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(picker.getName(), opened.intent.getComponent().getClassName());
        Activity activity = open(picker, opened.intent);
        for (int i = 0; i < wheels.length; i += 2) {
            ((WheelView) activity.findViewById(wheels[i])).setCurrentItem(wheels[i + 1]);
        }
        click(activity, R.id.btn_sure);
        // Passes the picker's own result code and intent to the form under the original intent, as
        // the system would once the picker finishes. The picker is returned so callers can read
        // what it sent.
        shadowOf(form).receiveResult(opened.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    @Test
    public void rentalFormTakesStartThenHoursOfUse() {
        ActivityController<ZucheActivity> controller = controller(ZucheActivity.class, null);
        ZucheActivity form = controller.get();
        click(form, R.id.ll_end);
        // Choosing an end before any start only shows a toast and starts no screen.
        assertEquals("请先选择开始时间", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());

        click(form, R.id.ll_start);
        Activity date = answer(form, ChooseDateActivity.class, R.id.id_date, 29, R.id.id_time, 45);
        // The expected date is taken from the picker's answer rather than a fixed string, because
        // it depends on today's date.
        String startdate = shadowOf(date).getResultIntent().getStringExtra("date");
        assertEquals(startdate, text(form, R.id.tv_startdate));
        assertEquals("22:30", text(form, R.id.tv_starttime));

        click(form, R.id.ll_end);
        // The form is recreated while the use-time picker is still pending. The next asserts
        // therefore check that the start time survives recreation and that the new instance can
        // still compute the end.
        form = controller.recreate().get(); // the picker outlasts the form
        assertEquals("22:30", text(form, R.id.tv_starttime));
        answer(form, ChooseUseTimeActivity.class, R.id.id_hour, 2); // 3小时
        // 22:30 plus 3 hours wraps past midnight to 01:30, which is why the end date falls one day
        // after the start date.
        assertEquals("01:30", text(form, R.id.tv_endtime));
        Calendar end = Calendar.getInstance(); // the last date (29 days on) 22:30, plus 3 hours
        // The start is 29 days from today, and the wrap past midnight adds one more day, hence 30.
        // The expected text uses the default locale's day name.
        end.add(Calendar.DAY_OF_YEAR, 30);
        assertEquals(new SimpleDateFormat("MM月dd日 EE").format(end.getTime()), text(form, R.id.tv_enddate));

        click(form, R.id.ll_address);
        IntentForResult address = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ChooseAddressActivity.class.getName(), address.intent.getComponent().getClassName());
        // Only the start of the address picker and its request code 3 are checked here; the map
        // screen has its own test.
        assertEquals(3, address.requestCode);
    }

    @Test
    public void addressMapTakesTheFirstFixThenATap() {
        ActivityController<ChooseAddressActivity> controller = controller(ChooseAddressActivity.class, null);
        ChooseAddressActivity activity = controller.get();
        MapView mapView = activity.findViewById(R.id.bmapView);
        BaiduMap map = mapView.getMap();
        // The first fix alone must centre the map, place the marker and fill in the address.
        fix(PLACE.location.latitude, PLACE.location.longitude);
        assertEquals(PLACE.location.latitude, map.getMapStatus().target.latitude, 1e-6);
        assertEquals(PLACE.location.longitude, marker(map).getPosition().longitude, 1e-6);
        assertEquals(PLACE.name, text(activity, R.id.start_address_tv));

        long t = SystemClock.uptimeMillis();
        // The tap point is 100 px right of and below the map's centre. Screen y grows downward, so
        // the picked point should lie east and south of the fix: a larger longitude and a smaller
        // latitude.
        float x = mapView.getWidth() / 2f + 100, y = mapView.getHeight() / 2f + 100;
        // DOWN and UP at the same point 50 ms apart make a tap, not a drag.
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the clock so the screen can finish handling the tap before the marker is read.
        idle(1000);
        LatLng picked = marker(map).getPosition();
        assertTrue(picked.longitude > PLACE.location.longitude && picked.latitude < PLACE.location.latitude);
        assertEquals(PLACE.name, text(activity, R.id.start_address_tv));
        assertTrue(locating());
        // Going through pause and stop to destroy must remove every location listener the screen
        // registered.
        controller.pause().stop().destroy();
        assertFalse(locating());
    }

    @Test
    public void pushMessageReachesTheTripAndOpensTheAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        SigninActivity signin = open(SigninActivity.class, null);
        // A trip screen is open so the push message has a running trip to reach. The started list
        // is then cleared, so the only activity checked later comes from the broadcast.
        StartTrivelActivity trip = open(StartTrivelActivity.class, new Intent().putExtra("id", 1));
        shadowOf(app).clearNextStartedActivities();

        // The broadcast carries the app's package as its category and the message text "working".
        app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_MESSAGE, "working"));
        // Idling the main looper delivers the broadcast to the registered receivers.
        shadowOf(Looper.getMainLooper()).idle();
        // The message leaves the trip screen's title and hidden right button as they were, and
        // leaves sign-in open.
        assertEquals("开始行程", text(trip, R.id.tv_title));
        assertEquals(View.GONE, trip.findViewById(R.id.tv_right).getVisibility());
        assertFalse(signin.isFinishing());

        Intent alarm = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), alarm.getComponent().getClassName());
        Activity shown = open(AlarmActivity.class, alarm);
        assertEquals("working", text(shown, R.id.tv_content));
    }

    @Test
    public void olderHomeFollowsTheFixAndOpensTheMenu() throws Exception {
        signedIn("123456");
        SigninActivity signin = open(SigninActivity.class, null);
        // The first back press starts nothing. The second starts the older home screen and
        // finishes sign-in.
        signin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shadowOf(signin).getNextStartedActivity());
        signin.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent home = started(signin, Main1Activity.class);
        assertTrue(signin.isFinishing());

        ActivityController<Main1Activity> controller = controller(Main1Activity.class, home);
        Main1Activity main = controller.get();
        fix(PLACE.location.latitude, PLACE.location.longitude);
        BaiduMap map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
        assertEquals(PLACE.location.longitude, map.getMapStatus().target.longitude, 1e-6);
        assertEquals(PLACE.location.latitude, marker(map).getPosition().latitude, 1e-6);
        assertEquals(PLACE.name, text(main, R.id.start_address_tv));

        // The side menu stays hidden until the menu button is clicked.
        assertFalse(main.findViewById(R.id.left_order).isShown());
        click(main, R.id.home_menu);
        assertTrue(main.findViewById(R.id.left_order).isShown());
        assertTrue(locating());
        controller.pause().stop().destroy();
        assertFalse(locating());
    }
}
