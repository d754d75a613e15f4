package net.galtenex.ecx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.*;
import android.widget.*;

import com.baidu.mapapi.map.MapView;

import de.greenrobot.event.EventBus;
import net.galtenex.ecx.Activity.*;
import net.galtenex.ecx.Model.OrderPublishModel;
import net.galtenex.ecx.Protocol.*;
import net.galtenex.ecx.wxapi.WXPayEntryActivity;

import org.json.JSONObject;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static net.galtenex.ecx.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The ride after booking: waiting, trip, payment, detail, invoice, report, order list. */
public class RideTest extends ServerTest {
    private orderpublishRequest request;
    private final List<Activity> launched = new ArrayList<>();

    private static LOCATION place(String building, double lat, double lon) {
        LOCATION l = new LOCATION();
        l.address = l.building = building;
        l.lat = lat;
        l.lon = lon;
        return l;
    }

    private static orderpublishRequest request() {
        orderpublishRequest r = new orderpublishRequest();
        r.starting = place("天安门", 39.908, 116.397);
        r.destination = place("北京站", 39.904, 116.427);
        r.offer_distance = 5000;
        r.offer_duration = 900;
        r.offer_price = 2000;
        r.service_type_id = 1;
        return r;
    }

    /** An order published by the app's model (tip in fen), played by the driver side to status (fare in fen). */
    private ORDER_INFO order(int status, int tip, int fare) throws Exception {
        if (SESSION.getInstance().uid == 0) signedIn("secret1");
        ORDER_INFO o = new ORDER_INFO();
        OrderPublishModel model = new OrderPublishModel(RuntimeEnvironment.getApplication());
        model.addResponseListener((url, jo, s) -> o.fromJson(jo.getJSONObject("order_info")));
        model.publish(request = request(), tip);
        waitFor(() -> o.id != 0);
        JSONObject id = order(o.id).put("price", fare);
        String[] steps = {"/driver/accept", "/driver/start", "/driver/finish", "/driver/pay"};
        for (int i = 0; i < status % 8; i++) {
            assertEquals(1, post(steps[i], id).getInt("succeed"));
        }
        if (status == 8) {
            post("/order/cancel", mine(id));
        }
        return o;
    }

    private static JSONObject order(int id) throws Exception {
        return new JSONObject().put("order_id", id);
    }

    private JSONObject mine(JSONObject request) throws Exception {
        return request.put("session", new JSONObject().put("uid", SESSION.getInstance().uid)
                .put("sid", SESSION.getInstance().sid));
    }

    private JSONObject info(int id) throws Exception {
        return post("/order/info", mine(order(id))).getJSONObject("order_info");
    }

    private <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        launched.add(a);
        return a;
    }

    /** The bus outlives a test: screens left open must not take the next test's events. */
    @After
    public void leaveTheBus() {
        for (Activity a : launched) {
            if (EventBus.getDefault().isRegistered(a)) EventBus.getDefault().unregister(a);
        }
    }

    private static Intent to(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    private static Intent started(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** waitFor, running the clock a second a round for the screens' timers. */
    private static void ticking(Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            return condition.call();
        });
    }


    private static View dialogView(int id) {
        return ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    private static String texts(Activity a, int... ids) {
        StringBuilder b = new StringBuilder();
        for (int id : ids) b.append(b.length() > 0 ? " " : "").append(text(a, id));
        return b.toString();
    }

    private static String extras(Intent intent, String... keys) {
        StringBuilder b = new StringBuilder();
        for (String key : keys) b.append(b.length() > 0 ? " " : "").append(intent.getExtras().get(key));
        return b.toString();
    }

    private static void pull(View v) {
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 2000}, {MotionEvent.ACTION_UP, 2000}}) {
            v.onTouchEvent(MotionEvent.obtain(0, 0, e[0], 0, e[1], 0));
        }
    }

    private WaitCarActivity waitScreen(ORDER_INFO o) {
        return launch(WaitCarActivity.class, to(WaitCarActivity.class).putExtra("request", request).putExtra("order_info", o));
    }

    @Test
    public void waitingPollsUntilADriverAccepts() throws Exception {
        ORDER_INFO o = order(0, 0, 0);
        WaitCarActivity a = waitScreen(o);
        waitFor(() -> text(a, tv_num).equals("1"));
        post("/driver/accept", order(o.id));
        ticking(a::isFinishing);
        waitForToast("有司机抢单");
        assertEquals(o.id + " 天安门 北京站", extras(started(a, StartTrivelActivity.class), "id", "start", "des"));
    }

    @Test
    public void waitingCancelsAfterConfirm() throws Exception {
        ORDER_INFO o = order(0, 0, 0);
        WaitCarActivity a = waitScreen(o);
        click(a, tv_right);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialogView(btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());
        dialogView(btn_sure).performClick();
        waitForToast("订单取消成功");
        assertTrue(a.isFinishing());
        assertEquals(8, info(o.id).getInt("order_status"));
    }

    @Test
    public void tripShowsTheDriverAndEndsInPayment() throws Exception {
        ORDER_INFO o = order(0, 200, 0);
        post("/driver/accept", order(o.id).put("driver_id", 3));
        StartTrivelActivity a = launch(StartTrivelActivity.class, to(StartTrivelActivity.class)
                .putExtra("id", o.id).putExtra("start", "天安门").putExtra("des", "北京站"));
        waitFor(() -> text(a, tv_name).equals("张师傅"));
        assertEquals("京B·Q0917 丰田卡罗拉 北京站", texts(a, tv_plate, tv_version, tv_des));
        assertFalse(((MapView) a.findViewById(bmapView)).getMap().getOverlays().isEmpty());
        click(a, iv_calldricer);
        dialogView(btn_sure).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13911110003", call.getAction() + " " + call.getData());

        post("/driver/start", order(o.id));
        pull(a.findViewById(pull_refresh_scrollview));
        waitFor(() -> a.findViewById(tv_right).getVisibility() == View.GONE);
        ticking(() -> text(a, tv_price).equals("15.00"));

        post("/driver/finish", order(o.id).put("price", 1250));
        EventBus.getDefault().post("workdone");
        waitForFinish(a);
        assertEquals(o.id + " 14.50 2", extras(started(a, PayActivity.class), "id", "price", "tip"));
    }

    @Test
    public void tripCancelNeedsAReason() throws Exception {
        ORDER_INFO o = order(1, 0, 0);
        StartTrivelActivity a = launch(StartTrivelActivity.class, to(StartTrivelActivity.class).putExtra("id", o.id));
        waitFor(() -> text(a, tv_name).equals("王建国"));
        click(a, tv_right);
        dialogView(btn_changemessage_sure).performClick();
        waitForToast("输入不能为空");
        ((EditText) dialogView(et_changemessage)).setText("等太久了");
        dialogView(btn_changemessage_sure).performClick();
        waitForToast("订单取消成功");
        assertTrue(a.isFinishing());
        assertEquals(8, info(o.id).getInt("order_status"));
    }

    private PayActivity payScreen(ORDER_INFO o, String price) {
        return launch(PayActivity.class, to(PayActivity.class).putExtra("id", o.id).putExtra("price", price));
    }

    @Test
    public void payStartsThePaymentAndGoesOnOnlyWhenPaid() throws Exception {
        ORDER_INFO o = order(3, 0, 1250);
        PayActivity a = payScreen(o, "12.50");
        waitFor(() -> a.findViewById(ll_quan).getVisibility() == View.VISIBLE);
        assertEquals("您可以获得一张 5元优惠券", text(a, tv_quan));
        click(a, btn_pay);
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult charge = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(WXPayEntryActivity.class.getName(), charge.intent.getComponent().getClassName());
        assertEquals(o.id, new JSONObject(charge.intent.getStringExtra(WXPayEntryActivity.EXTRA_CHARGE)).getInt("order_id"));

        WXPayEntryActivity payment = launch(WXPayEntryActivity.class, charge.intent);
        shadowOf(a).receiveResult(charge.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertFalse(a.isFinishing());
        shadowOf(a).receiveResult(charge.intent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
        assertTrue(a.isFinishing());
        assertEquals(o.id, started(a, UseCarDetialActivity.class).getIntExtra("orderId", 0));
    }

    @Test
    public void payWithAPickedCoupon() throws Exception {
        signedIn("secret2");
        String code = post("/user/invite-code", mine(new JSONObject())).getString("invite_code");
        SESSION.getInstance().uid = 0;
        signedIn("secret1");
        assertEquals(1, post("/user/use-invite-code", mine(new JSONObject().put("invite_code", code))).getInt("succeed"));
        PayActivity a = payScreen(order(3, 0, 1250), "12.50");
        click(a, layout_voucher);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        AllCouponListActivity list = launch(AllCouponListActivity.class, pick.intent);
        ListView rows = list.findViewById(coupon_listview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 2);
        rows.performItemClick(null, 1, 0);
        shadowOf(a).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("2.50 10元", texts(a, tv_price, tv_value));
        click(a, btn_pay);
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        Intent charge = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(250, new JSONObject(charge.getStringExtra(WXPayEntryActivity.EXTRA_CHARGE)).getInt("amount"));
    }

    @Test
    public void driverPaysForTheRider() throws Exception {
        ORDER_INFO o = order(3, 0, 1250);
        PayActivity a = payScreen(o, "12.50");
        a.findViewById(rb_daifu).performClick();
        click(a, btn_pay);
        waitForToast("申请司机代付成功");
        post("/driver/pay", order(o.id));
        pull(a.findViewById(pull_refresh_scrollview));
        waitForFinish(a);
        assertEquals(o.id, started(a, UseCarDetialActivity.class).getIntExtra("orderId", 0));
    }

    private UseCarDetialActivity detail(ORDER_INFO o, int waitText, String text) throws Exception {
        UseCarDetialActivity a = launch(UseCarDetialActivity.class, to(UseCarDetialActivity.class).putExtra("orderId", o.id));
        waitFor(() -> text(a, waitText).equals(text));
        return a;
    }

    @Test
    public void detailShowsTheOrderAndTakesOneRating() throws Exception {
        ORDER_INFO o = order(4, 0, 1250);
        UseCarDetialActivity a = detail(o, tv_name, "王建国");
        assertEquals("京B·T2871 现代伊兰特 12.50元 4.70", texts(a, tv_plate, tv_version, tv_price, tv_goodrate));
        click(a, ll_comment);
        waitForToast("请选择服务评价");
        click(a, d12_star_four);
        type(a, et_commentcontent, "很准时");
        click(a, ll_comment);
        waitForToast("评价成功");
        assertTrue(a.isFinishing());

        UseCarDetialActivity rated = detail(o, tv_comment, "您已评价");
        RatingBar bar = rated.findViewById(big_ratingbar);
        assertEquals(4f, bar.getRating(), 0);
        assertTrue(bar.isIndicator());
        assertFalse(rated.findViewById(d12_star_five).isEnabled() || rated.findViewById(ll_comment).isEnabled());
        assertEquals("很准时", text(rated, et_commentcontent));
    }

    @Test
    public void detailOpensPriceDetailRecommendAndHome() throws Exception {
        ORDER_INFO o = order(4, 300, 1250);
        UseCarDetialActivity a = detail(o, tv_price, "15.50元");
        click(a, ll_pricedetial);
        PriceDetailActivity prices = launch(PriceDetailActivity.class, started(a, PriceDetailActivity.class));
        JSONObject p = info(o.id).getJSONObject("pricedetail");
        assertEquals("15.50 3 " + p.get("start") + " " + p.get("min") + " " + p.get("distance") + " " + p.get("time"),
                texts(prices, tv_price, tv_tip, tv_startprice, tv_lowprice, tv_distanceprice, tv_timeprice));
        click(a, ll_recommend);
        started(a, RecommendActivity.class);
        click(a, ll_home);
        started(a, MainActivity.class);
        assertTrue(a.isFinishing());
    }

    @Test
    public void invoiceNoticeFieldsAndRequest() throws Exception {
        ORDER_INFO o = order(4, 0, 1250);
        InvoiceActivity a = launch(InvoiceActivity.class, to(InvoiceActivity.class).putExtra("orderId", o.id));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        dialogView(tv_nosure).performClick();
        assertFalse(notice.isShowing());
        assertEquals("no", a.getSharedPreferences("user_info", 0).getString("invoice", ""));
        type(a, et_name, "某某公司");
        type(a, et_phone, "13900000000");
        click(a, btn_sure);
        waitForToast("填写内容不能为空");
        type(a, et_address, "北京市东城区1号");
        click(a, btn_sure);
        waitForToast("索要发票成功");
        assertTrue(a.isFinishing());
    }

    @Test
    public void reportTheOrdersDriver() throws Exception {
        ORDER_INFO o = order(4, 0, 1250);
        UseCarDetialActivity d = detail(o, tv_name, "王建国");
        click(d, tv_right);
        G0_ReportActivity a = launch(G0_ReportActivity.class, started(d, G0_ReportActivity.class));
        click(a, btn_report);
        waitForToast("举报内容不能为空");
        type(a, et_report, "司机绕路");
        click(a, btn_report);
        waitForToast("举报成功，我们会尽快处理");
        assertTrue(a.isFinishing());
    }

    private static int rowCount(Activity a) {
        HeaderViewListAdapter rows = (HeaderViewListAdapter) ((ListView) a.findViewById(order_listview)).getAdapter();
        return rows == null ? 0 : rows.getWrappedAdapter().getCount();
    }

    @Test
    public void orderListPagesTheRidersOrders() throws Exception {
        for (int i = 0; i < 11; i++) order(0, 0, 0);
        // created only: the list is fetched once (onResume would fetch the first page again)
        OrderListActivity a = Robolectric.buildActivity(OrderListActivity.class).create().get();
        waitFor(() -> rowCount(a) == 10);
        ListView rows = a.findViewById(order_listview);
        ViewGroup footer = (ViewGroup) rows.getAdapter().getView(11, null, rows);
        assertTrue(footer.getChildAt(0).performClick());
        waitFor(() -> rowCount(a) == 11);
        View row = rows.getAdapter().getView(11, null, rows);
        assertEquals("等待接单", ((TextView) row.findViewById(tv_order_status)).getText().toString());
    }

    @Test
    public void orderListOpensARowByItsStatus() throws Exception {
        int[] ids = new int[5], statuses = {0, 1, 3, 4, 8};
        for (int i = 0; i < 5; i++) ids[i] = order(statuses[i], 0, 1250).id;
        OrderListActivity a = launch(OrderListActivity.class, to(OrderListActivity.class));
        waitFor(() -> rowCount(a) == 5);
        ListView rows = a.findViewById(order_listview);
        // newest first: rows 1..5 hold the orders of status 8, 4, 3, 1, 0
        rows.performItemClick(null, 1, 0);
        waitForToast("订单已取消，暂无详情");
        rows.performItemClick(null, 2, 0);
        assertEquals(ids[3], started(a, UseCarDetialActivity.class).getIntExtra("orderId", 0));
        rows.performItemClick(null, 3, 0);
        assertEquals(ids[2] + " 12.50 0", extras(started(a, PayActivity.class), "id", "price", "tip"));
        rows.performItemClick(null, 4, 0);
        assertEquals(ids[1] + " 天安门 北京站", extras(started(a, StartTrivelActivity.class), "id", "start", "des"));
        rows.performItemClick(null, 5, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void waitTimerCarriesItsDigits() throws Exception {
        request = request();
        WaitCarActivity a = waitScreen(new ORDER_INFO());
        // a tick a second (the fake clock drifts a frame now and then); each digit carries in turn
        for (int n = 0; n <= 600; n++) {
            String shown = text(a, tv_time);
            assertEquals(String.format("%02d:%02d", n / 60, n % 60), shown);
            for (int i = 0; i < 4 && shown.equals(text(a, tv_time)); i++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
            }
        }
    }

    @Test
    public void couponArithmeticOnThePrice() throws Exception {
        PayActivity a = launch(PayActivity.class, to(PayActivity.class).putExtra("price", "12.5"));
        click(a, layout_voucher);
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, 0, new Intent().putExtra("id", 7).putExtra("value", 5));
        assertEquals("7.50", text(a, tv_price));
        shadowOf(a).receiveResult(pick, 0, new Intent().putExtra("id", 8).putExtra("value", 13));
        assertEquals("0", text(a, tv_price));
        assertEquals(View.GONE, a.findViewById(ll_paytype).getVisibility());
    }
}
