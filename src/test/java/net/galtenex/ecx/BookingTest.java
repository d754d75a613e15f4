/*
 * Drives the rider's map home screen and the ride request in Robolectric against the server that
 * ServerTest reaches through post. home() signs in, builds MainActivity through the shared
 * controller and fills the main and map fields, which every other helper reads, so it must run
 * first in each test. The other helpers read state back from the map and the views: the start
 * marker, the drivers drawn as markers, and the start popup's text. Gestures are raw MotionEvents
 * on the map view, with the clock advanced between them, so tap, long press and double tap differ
 * only in hold and gap times. destination() chains the search screen's result into the
 * CallcarActivity intent, whose serialized orderpublishRequest carries the price that the pricing
 * tests check.
 */
package net.galtenex.ecx;

import android.content.Context;
import android.content.Intent;
import android.os.*;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.*;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.*;

import cn.jpush.android.api.JPushInterface;

import net.galtenex.ecx.Activity.*;
import net.galtenex.ecx.Protocol.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The map home screen and booking: start point, nearby drivers, address search, price, request. */
public class BookingTest extends ServerTest {
    /** 天安门广场 in the Baidu stand-in's place table. */
    private static final double LAT = 39.9094, LON = 116.4040;
    /**
     * Kept so that tests can drive pause, resume, stop and destroy on the very screen that home()
     * built.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private BaiduMap map;

    /** A signed-in rider on the home screen, located at lat, lon. */
    private void home(double lat, double lon) throws Exception {
        signedIn("123456");
        controller = controller(MainActivity.class, null);
        main = controller.get();
        // The BaiduMap is taken from the layout's map view so that overlays and map status can be
        // inspected directly.
        map = ((MapView) main.findViewById(R.id.bmapView)).getMap();
        fix(lat, lon);
        // The popup's text view exists only once a start is shown, so this keeps tests from
        // reading the map before the start marker is drawn.
        waitFor(() -> popup() != null);
    }

    /** The building in the start's popup; null while none is shown. */
    private String popup() {
        View view = main.findViewById(R.id.start_address_tv);
        // Returns null instead of throwing while the popup is absent, so waitFor lambdas can poll
        // it.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** The start marker: the first one drawn after the map is cleared. */
    private LatLng start() {
        // Throws if nothing is drawn yet, and it casts the first overlay to Marker.
        return ((Marker) map.getOverlays().get(0)).getPosition();
    }

    /** The drivers marked on the map. */
    private List<String> drivers() {
        // The start marker carries no extra info and is dropped; each remaining marker must carry
        // a "userId" string, and the list keeps overlay order.
        return map.getOverlays().stream().filter(o -> ((Marker) o).getExtraInfo() != null)
                .map(o -> ((Marker) o).getExtraInfo().getString("userId")).collect(Collectors.toList());
    }

    /** Picks a destination metres north of the start; answers the intent of CallcarActivity. */
    private Intent destination(int metres) throws Exception {
        // Metres divided by the Earth's mean radius give the arc in radians, which is then turned
        // into degrees of latitude: 20000 m gives 20000 / 6371000 ≈ 0.00314 rad ≈ 0.180°, so the
        // pick lies about 20 km due north at the same longitude.
        Intent pick = new Intent().putExtra("lat", LAT + Math.toDegrees(metres / 6371000.0))
                .putExtra("lon", LON).putExtra("building", "终点").putExtra("address", "终点地址");
        click(main, R.id.destination_et);
        Intent search = started(main, SearchAddressActivity.class);
        assertEquals("destination", search.getStringExtra("type"));
        // Result code 0 with a data intent is the form in which the search screen hands back a
        // pick, as the address test below shows.
        shadowOf(main).receiveResult(search, 0, pick);
        return started(main, CallcarActivity.class);
    }

    /**
     * An intent without the "request" extra yields null here, and a value of any other type throws
     * ClassCastException.
     */
    private static orderpublishRequest request(Intent intent) {
        return (orderpublishRequest) intent.getSerializableExtra("request");
    }

    /** A touch on the map: down, held for the given time, up. */
    private void press(float x, float y, long hold) {
        View view = main.findViewById(R.id.bmapView);
        // The down and up events share this down time, so together they read as one gesture that
        // lasts the hold.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The hold alone separates a tap (50 ms) from a long press (1000 ms) in the tests below.
        idle(hold);
        view.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void appStartInitialisesPushDeviceImagesAndOneFix() throws Exception {
        EcxApplication app = (EcxApplication) RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860001");
        // Cleared first, so that the not-null check after onCreate proves that this onCreate set
        // it.
        EcxApplication.options_head = null;
        app.onCreate();
        assertEquals("860001", userInfo().getString("device_uuid", null));
        assertNotNull(EcxApplication.options_head);
        fix(LAT, LON);
        // Counts only log lines whose message begins with this fix's latitude.
        Callable<Long> fixes = () -> ShadowLog.getLogsForTag("ecx").stream().filter(l -> l.msg.startsWith("location 39.9")).count();
        long told = fixes.call();
        idle(5000); // the start-up client stops at its first fix and is told no more
        assertTrue(told > 0);
        assertEquals(told, (long) fixes.call());
        // An empty listener list shows that the start-up client was unregistered, not merely
        // silent.
        assertTrue(shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void firstFixSetsStartAndGesturesMoveIt() throws Exception {
        // metre is the latitude, in degrees, of one map pixel: 0.5 m divided by 111320 m per
        // degree ≈ 4.49e-6°.
        double lat = LAT + 0.000225, metre = 0.5 / 111320; // 0.5 m a pixel at the start zoom
        home(lat, LON); // 25 m north of the square: it lies 50 px below the centre
        // The map centres on the fix itself, while the popup names the nearby place.
        assertEquals(lat, map.getMapStatus().target.latitude, 1e-9);
        assertEquals(lat, start().latitude, 1e-9);
        assertEquals("天安门广场", popup());
        View view = main.findViewById(R.id.bmapView);
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;

        // At 0.5 m a pixel, 50 px below centre is the square, so the start snaps to the place's
        // own coordinates, not to the touched point.
        press(x, y + 50, 50); // POI tap: the place itself
        // Waiting 400 ms, longer than the platform's 300 ms double-tap timeout, lets the single
        // tap be confirmed before the start is read.
        idle(400);
        assertEquals(LAT, start().latitude, 1e-9);
        assertEquals(LON, start().longitude, 1e-9);
        press(x, y - 60, 50); // tap
        idle(400);
        // 60 px up is 60 × 0.5 = 30 m north; the 1e-7° tolerance is about 1 cm.
        assertEquals(lat + 60 * metre, start().latitude, 1e-7);
        // The long press moves the start with no extra wait, unlike the taps.
        press(x, y - 100, 1000); // long press
        assertEquals(lat + 100 * metre, start().latitude, 1e-7);
        press(x, y + 20, 50); // double tap
        press(x, y + 20, 50);
        idle(400);
        // The double tap leaves the start 20 px = 10 m south of the centre, and the same metre
        // factor still holds, so the zoom stayed as it was.
        assertEquals(lat - 20 * metre, start().latitude, 1e-7);
        waitFor(() -> "天安门广场".equals(popup()));

        // Back-to-centre returns both the start and the map target to the fix, undoing every
        // gesture above.
        click(main, R.id.iv_backcenter);
        assertEquals(lat, start().latitude, 1e-9);
        assertEquals(lat, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void nearbyDriversOfTheChosenServiceAreMarked() throws Exception {
        double lat = 31.2317, lon = 121.4752; // 人民广场, Shanghai
        // Each row holds the user id, the service label uploaded as comments, and a latitude
        // offset: 0.005° is about 560 m and 0.03° about 3.3 km, and only the far one goes
        // unmarked.
        String[][] roster = {{"taxi-near", "打车", "0.005"}, {"daijia-near", "代驾", "-0.005"}, {"taxi-far", "打车", "0.03"}};
        for (String[] d : roster) {
            RadarUploadInfo info = new RadarUploadInfo();
            info.pt = new LatLng(lat + Double.parseDouble(d[2]), lon);
            info.comments = d[1];
            // Setting the id before each upload files each row under its own driver; the rider's
            // own upload later carries an empty id.
            RadarSearchManager.getInstance().setUserID(d[0]);
            RadarSearchManager.getInstance().uploadInfoRequest(info);
        }
        home(lat, lon);
        // Only drivers whose comments match the chosen service, 打车 by default, are drawn.
        assertEquals(List.of("taxi-near"), drivers());
        click(main, R.id.radio_daijia_iv);
        assertEquals(List.of("daijia-near"), drivers());
        click(main, R.id.radio_dache_iv);
        assertEquals(List.of("taxi-near"), drivers());
        click(main, R.id.radio_daijia_tv); // the labels choose the service too
        assertEquals(List.of("daijia-near"), drivers());
        click(main, R.id.radio_dache_tv);
        assertEquals(List.of("taxi-near"), drivers());

        RadarNearbyResult unnamed = new RadarNearbyResult();
        unnamed.infoList.add(new RadarNearbyInfo()); // an entry with no comments is passed over
        // The result is fed in directly; the entry without comments adds no marker and leaves the
        // drawn ones as they were.
        main.onGetNearbyInfoList(unnamed, RadarSearchError.RADAR_NO_ERROR);
        assertEquals(List.of("taxi-near"), drivers());

        List<RadarNearbyInfo> seen = new ArrayList<>();
        RadarSearchListener probe = new RadarSearchListener() {
            @Override public void onGetNearbyInfoList(RadarNearbyResult r, RadarSearchError e) { seen.addAll(r.infoList); }
            @Override public void onGetUploadState(RadarSearchError e) { }
            @Override public void onGetClearInfoState(RadarSearchError e) { }
        };
        RadarSearchManager.getInstance().addNearbyInfoListener(probe);
        // Once the screen is destroyed, the probe is the listener known to be registered, so it
        // proves that the search below still answers.
        controller.pause().stop().destroy();
        // Recorded after the destroy, so any marker drawn by a late callback would change the
        // count.
        int drawn = map.getOverlays().size();
        RadarSearchManager.getInstance().nearbyInfoRequest(new RadarNearbySearchOption()
                .centerPt(new LatLng(lat, lon)).pageNum(0).radius(2500).pageCapacity(11));
        // Running the main looper delivers the search callbacks before the probe is removed.
        shadowOf(Looper.getMainLooper()).idle();
        // Removed at once, so the probe does not stay on the singleton manager.
        RadarSearchManager.getInstance().removeNearbyInfoListener(probe);
        assertEquals("", seen.get(0).userID); // the rider, uploaded at the first fix
        assertEquals(0, seen.get(0).distance);
        assertEquals(drawn, map.getOverlays().size()); // the closed screen no longer listens
    }

    @Test
    public void addressSearchPicksTheStart() throws Exception {
        home(LAT, LON);
        // The start row opens the search with type "start" and with the current building as the
        // search text.
        click(main, R.id.linearlayout);
        Intent intent = started(main, SearchAddressActivity.class);
        assertEquals("start", intent.getStringExtra("type"));
        assertEquals("天安门广场", intent.getStringExtra("search_str"));
        SearchAddressActivity search = open(SearchAddressActivity.class, intent);
        // RESULT_CANCELED with no data is a search left without a pick; the popup keeps its
        // building until the real answer below.
        shadowOf(main).receiveResult(intent, android.app.Activity.RESULT_CANCELED, null); // left without a pick
        ListView list = (ListView) search.findViewById(R.id.address_list_lv);
        // Before any typing, the list holds the current-position row and the building passed as
        // search_str.
        waitFor(() -> list.getAdapter().getCount() == 2); // current position + 天安门广场

        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        keyword.setText("北京");
        // Typing 北京 replaces the 天安门广场 row, so the rows become 0 current position, 1 北京站, 2 北京西站
        // and 3 北京南站.
        waitFor(() -> list.getAdapter().getCount() == 4); // + 北京站, 北京西站, 北京南站
        list.performItemClick(null, 0, 0); // current position
        // Row 0 starts a screen at the rider's own latitude.
        assertEquals(LAT, shadowOf(search).getNextStartedActivity().getDoubleExtra("lat", 0), 1e-9);
        // Row 2 is 北京西站, whose latitude 39.9011 goes to the result screen.
        list.performItemClick(null, 2, 0);
        Intent pick = started(search, SearchAddressResultActivity.class);
        assertEquals(39.9011, pick.getDoubleExtra("lat", 0), 1e-9);

        SearchAddressResultActivity result = open(SearchAddressResultActivity.class, pick);
        waitFor(() -> text(result, R.id.tv_building).equals("北京西站"));
        assertEquals("北京市丰台区莲花池东路118号", text(result, R.id.tv_address));
        result.onBackPressed();
        // Back sets result code 1; confirming afterwards overwrites it with 0 and the picked
        // place.
        assertEquals(1, shadowOf(result).getResultCode());
        click(result, R.id.btn_sure);
        assertEquals(0, shadowOf(result).getResultCode());
        Intent answer = shadowOf(result).getResultIntent();
        assertEquals("北京西站", answer.getStringExtra("building"));

        // RESULT_CANCELED is 0, the same code as the pick handed on next, so only the missing data
        // keeps the search screen open here.
        shadowOf(search).receiveResult(pick, android.app.Activity.RESULT_CANCELED, null);
        assertFalse(search.isFinishing()); // the result screen gave no pick
        shadowOf(search).receiveResult(pick, 0, answer); // handed on
        // The search hands up the very same intent, so the building and coordinates reach the home
        // screen unchanged.
        assertSame(answer, shadowOf(search).getResultIntent());
        shadowOf(main).receiveResult(intent, 0, answer);
        waitFor(() -> "北京西站".equals(popup()));
        // The start marker itself moves to the picked place, not just the popup text.
        assertEquals(39.9011, start().latitude, 1e-9);

        click(search, R.id.iv_clear_search);
        assertEquals("", keyword.getText().toString());
        assertTrue(ShadowToast.showedToast("地点不能为空"));
    }

    @Test
    public void destinationPricesTheRide() throws Exception {
        home(LAT, LON);
        // A null route must not open the order screen, so pricing runs only on a real route.
        main.onGetDrivingRouteResult(null); // no route: nothing to price
        assertNull(shadowOf(main).getNextStartedActivity());
        // Prices come from the stored price_config, so the destination is picked only once the
        // config is saved.
        waitFor(() -> userInfo().contains("price_config"));
        at(12);
        Intent intent = destination(20000);
        orderpublishRequest request = request(intent);
        assertEquals(1, request.service_type_id);
        // 2400 s is 40 minutes for the 20 km pick.
        assertEquals(2400, request.offer_duration);
        // In fen: 1000 start, 40 min × 40 = 1600, 20 km × 200 = 4000, and the 5 km past 15 km at
        // 100 = 500, which makes 7100, the 71 yuan that the order screen shows.
        assertEquals(1000 + 1600 + 4000 + 500, request.offer_price); // start, 40 min, 20 km, 5 km past 15
        assertEquals("天安门广场", request.starting.building);
        assertEquals("终点", request.destination.building);
        assertEquals("北京市", intent.getStringExtra("city"));

        click(main, R.id.radio_daijia_iv); // designated driver: by day and night, per 5 full km past 10 km
        // Each row is {hour, metres, expected fen}. 14999 m adds nothing over 10 km because it is
        // not 5 full km past 10 km, while 15000 m adds 2000. The hours 22 and 6 add another 2000
        // as night, but 7 and 21 do not, so 6 h at 15 km gives 3600 + 2000 + 2000 = 7600.
        int[][] cases = {{7, 10000, 3600}, {7, 14999, 3600}, {7, 15000, 5600}, {21, 14999, 3600},
                {22, 10000, 5600}, {6, 15000, 7600}};
        for (int[] c : cases) {
            at(c[0]);
            // A new pick for each case, so each price is computed at that case's hour.
            request = request(destination(c[1]));
            assertEquals(2, request.service_type_id);
            // The failure message names the case's hour and distance.
            assertEquals(c[0] + "h " + c[1] + "m", c[2], request.offer_price);
        }
    }

    @Test
    public void rideRequestPublishesTheOrder() throws Exception {
        home(LAT, LON);
        waitFor(() -> userInfo().contains("price_config"));
        at(12);
        // The order screen opens on the intent the home screen produced, which carries the 7100
        // fen request.
        CallcarActivity callcar = open(CallcarActivity.class, destination(20000));
        assertEquals("天安门广场", text(callcar, R.id.tv_start));
        assertEquals("终点", text(callcar, R.id.tv_end));
        assertEquals("预估71元", text(callcar, R.id.tv_price));

        click(callcar, R.id.ll_type);
        // 往返 doubles the estimate from 71 to 142 yuan.
        click(ShadowAlertDialog.getLatestAlertDialog(), R.id.dialog_double);
        assertEquals("往返", text(callcar, R.id.tv_type));
        assertEquals("预估142元", text(callcar, R.id.tv_price));

        click(callcar, R.id.ll_tip);
        android.app.AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        // An empty tip only toasts, and the dialog stays open.
        click(tip, R.id.btn_changemessage_sure);
        assertTrue(ShadowToast.showedToast("小费金额不能为空"));
        assertTrue(tip.isShowing());
        type(tip, R.id.et_changemessage, "0");
        click(tip, R.id.btn_changemessage_sure);
        assertEquals("0元", text(callcar, R.id.tv_tip));
        // The test goes on typing into the first dialog, so reopening the tip shows the same
        // dialog object.
        click(callcar, R.id.ll_tip);
        type(tip, R.id.et_changemessage, "5");
        click(tip, R.id.btn_changemessage_sure);
        assertEquals("5元", text(callcar, R.id.tv_tip));

        click(callcar, R.id.btn_commit);
        click(callcar, R.id.btn_commit); // pressed again before the answer: doubled once all the same
        waitFor(callcar::isFinishing);
        Intent wait = started(callcar, WaitCarActivity.class);
        ORDER_INFO order = (ORDER_INFO) wait.getSerializableExtra("order_info");
        assertEquals(0, order.order_status);
        assertEquals(5, order.tip);
        // The 142 yuan round trip plus the 5 yuan tip, as a two-decimal string.
        assertEquals("147.00", order.price);
        // Both presses reach the server, so two waiting orders are stored.
        waitFor(() -> post("/driver/orders", new JSONObject()).getJSONArray("orders").length() == 2);
        JSONArray stored = post("/driver/orders", new JSONObject()).getJSONArray("orders"); // stored as waiting
        for (int i = 0; i < 2; i++) {
            // In yuan, distance 110.00 is 40 km at 2, plus 1 for each of the 15 km between 15 and
            // 30, plus 1.5 for each of the 10 km past 30; time 32.00 is 80 min at 0.40.
            JSONObject o = stored.getJSONObject(i), p = o.getJSONObject("pricedetail");
            // the round trip's 142 yuan (and 5 tip), 40 km and 80 minutes
            assertEquals("147.00 110.00 32.00", o.getString("price") + " " + p.getString("distance") + " " + p.getString("time"));
        }
        // Either stored order may be the one handed to the waiting screen.
        assertTrue(order.id == stored.getJSONObject(0).getInt("id") || order.id == stored.getJSONObject(1).getInt("id"));
        assertFalse(open(WaitCarActivity.class, wait).isFinishing());
    }

    @Test
    public void sideMenuUnreadIconAndDoubleBack() throws Exception {
        home(LAT, LON);
        click(main, R.id.title_bar_left_menu);
        assertTrue(main.findViewById(R.id.left_order).isShown());
        // rows and screens are parallel arrays of equal length: index i pairs a menu row with the
        // screen it must start, and both the message row and the title-bar icon lead to the
        // message center.
        int[] rows = {R.id.left_avatar, R.id.left_order, R.id.left_wallet, R.id.left_message, R.id.left_recommend,
                R.id.left_driver, R.id.left_about, R.id.left_setting, R.id.title_bar_right_menu};
        Class<?>[] screens = {MyInfromationActivity.class, OrderListActivity.class, MyWalletActivity.class,
                MessageCenterActivity.class, RecommendActivity.class, DriverRecruitActivity.class,
                AboutActivity.class, SettingActivity.class, MessageCenterActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(main, rows[i]);
            started(main, screens[i]);
        }

        ImageView icon = (ImageView) main.findViewById(R.id.title_bar_right_menu);
        assertEquals(R.drawable.message_ico, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A cancelled order leaves an unread message; after the screen is paused and resumed, the
        // icon is expected to switch to the unread drawable.
        order(8, 0, 0); // a message: cancelled
        controller.pause().resume();
        waitFor(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.unread_message);

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(ShadowToast.showedToast(main.getString(R.string.exit_again)));
        // 3001 ms passes the exit window, so the next press counts as a first press again and only
        // warns.
        idle(3001);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        // A second press within the window finishes the screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        // Leaving clears the push alias to an empty string.
        assertEquals("", JPushInterface.alias);
    }
}
